/*
 * Eases animation progress on a quintic curve: slow near 0 and 1, fastest around 0.5, where both
 * halves meet at 0.5.
 */
package bn.gov.egnc.jpke_smartconsumer.ui;

import android.view.animation.Interpolator;

public class EaseInOutQuintInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float input){
        float temp;
        if (input < 0.5f){
            temp = input * 2;
            return 0.5f * temp * temp * temp * temp * temp;
        }
        // At 0.75 temp is -0.5, giving 0.5 × -0.03125 + 1 = 0.984375.
        temp = (input - 0.5f) * 2 - 1;
        return 0.5f * temp * temp * temp * temp * temp + 1;
    }

}

/*
 * Shows a vendor's branches in a dialog. The vendor arrives as a Serializable argument under the
 * intent_sales_discounts string key and must be present, because it is dereferenced without a
 * check. Its branches are copied into a List<Object> for MixedListAdapter and shown in a vertical
 * RecyclerView under the vendor name, and the custom close button cancels the dialog.
 */
package bn.gov.egnc.jpke_smartconsumer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bn.gov.egnc.jpke_smartconsumer.R;
import bn.gov.egnc.jpke_smartconsumer.adapter.MixedListAdapter;
import bn.gov.egnc.jpke_smartconsumer.objects.SalesDiscounts;

import java.util.ArrayList;
import java.util.List;

public class BranchesDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        SalesDiscounts.Vendor vendor = (SalesDiscounts.Vendor) args
            .getSerializable(getString(R.string.intent_sales_discounts));
        // Raw List, because the element type is not fixed here; the adapter decides how to render
        // each item.
        List branches = vendor.getBranches();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Dialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_branches, null);
        TextView tvCompanyName = view.findViewById(R.id.tv_company_name);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        Button btnNegative = view.findViewById(R.id.btn_negative);
        List<Object> items = new ArrayList<>();

        // Copies the raw branch list element by element into the typed list the adapter takes.
        for (int i = 0; i < branches.size(); i++) {
            items.add(branches.get(i));
        }

        tvCompanyName.setText(vendor.getName());
        MixedListAdapter adapter = new MixedListAdapter(getActivity(), items);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().cancel();
            }
        });
        builder.setView(view);

        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        // A transparent window background means only the inflated layout's own background shows,
        // not the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}

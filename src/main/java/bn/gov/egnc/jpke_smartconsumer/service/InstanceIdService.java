/*
 * Declares no members; all behavior comes from the inherited FirebaseInstanceIdService.
 */
package bn.gov.egnc.jpke_smartconsumer.service;

import com.google.firebase.iid.FirebaseInstanceIdService;

public class InstanceIdService extends FirebaseInstanceIdService {
}

/*
 * Single-method callback that hands one AlertDefinition to its implementer.
 */
package branonix.wisemobileapp.interfaces;

import branonix.wisemobileapp.models.AlertDefinition;

public interface EditAlertClickListener {
     void onEditAlertClickListener(AlertDefinition alert);
}

/*
 * Single-method callback that passes a Risk object to its implementer.
 */
package branonix.wisemobileapp.interfaces;

import branonix.wisemobileapp.models.Risk;

public interface RiskClickListener {

    void onRiskInfoButtonClick(Risk risk);
}

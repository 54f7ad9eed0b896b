// Stand-in for the payment service (billing is not rebuilt here). It always answers unpaid: it
// closes with RESULT_CANCELED and no payment id. A paid answer is RESULT_OK with a "payment_id"
// extra, and only tests deliver one.
package billing;

import android.app.Activity;
import android.os.Bundle;

public class CheckoutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

/*
 * Shows the order-finished screen with the order number passed in the launching intent, and offers
 * two ways back to MainActivity, one of which forwards that number. The action bar title is set to
 * the order-finished text on create and to the finish-purchase text on destroy.
 */
package com.ixnovo.extra.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.ixnovo.extra.MainActivity;
import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppButton;
import com.ixnovo.extra.components.AppTextView;

public class CheckoutOrderFinishedActivity extends ActionBarActivity{
    int mPedidoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.checkout_order_finished_fragment);
        setAndConfigureActionBar();

        // Read from the intent's extras under "pedidoId"; Bundle.getInt returns 0 when the key is
        // absent, so the screen then shows 0.
        mPedidoId = getIntent().getExtras().getInt("pedidoId");
        AppTextView tv = (AppTextView)findViewById(R.id.checkout_order_finished_pedido_id);
        tv.setText(String.valueOf(mPedidoId));

        setAndConfigureButton();
    }

    private void setAndConfigureActionBar(){
        ActionBar ab = getSupportActionBar();
        ab.setDisplayShowTitleEnabled(true);
        ab.setTitle(R.string.action_bar_order_finished);
        ab.setSubtitle(null);
    }

    @Override
    public void onDestroy(){
        ActionBar ab = getSupportActionBar();
        ab.setTitle(getResources().getString(R.string.action_bar_finish_purchase));
        ab.setSubtitle(null);

        super.onDestroy();
    }

    private void setAndConfigureButton() {
        AppButton buttonPedido = (AppButton) findViewById(R.id.button_pedido);
        buttonPedido.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the order id on under the same "pedidoId" key; finish removes this screen
                // so back does not return to it.
                Intent intent = new Intent(CheckoutOrderFinishedActivity.this, MainActivity.class);
                intent.putExtra("pedidoId", mPedidoId);

                startActivity(intent);
                finish();
            }
        });

        AppButton buttonContinue = (AppButton) findViewById(R.id.button_continue);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to MainActivity without an order id, and likewise finishes this screen.
                Intent intent = new Intent(CheckoutOrderFinishedActivity.this, MainActivity.class);
                startActivity(intent);

                finish();
            }
        });
    }
}

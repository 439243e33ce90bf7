/*
 * Base screen for forms with a cancel button on the left, a submit button on the right, and a
 * scrollable body that can be swapped for a placeholder. onCreate inflates the shared layout and
 * wires the left button to cancelar and the right button to enviar. Those two close the activity
 * with RESULT_CANCELED or RESULT_FIRST_USER, and subclasses override them to add their own work.
 * The show* methods switch between the body and a placeholder state, and the change* methods
 * restyle the buttons, so all of them need onCreate to have run first. Pending DataCacheService
 * requests for this activity are cancelled on destroy.
 */
package com.ixnovo.extra.components;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import br.com.zenravio.models.services.DataCacheService;

import com.ixnovo.extra.R;

public abstract class FormActivity extends FragmentActivity implements PlaceholderView.RetryListener {

    /**
     * Both buttons are found in onCreate, and every change* and show* method below dereferences
     * them, so calling those methods before super.onCreate throws a NullPointerException.
     */
    private View mBtnLeft;
    private View mBtnRight;

    protected ScrollView mContainer;
    protected PlaceholderView mPlaceholder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);

        mBtnLeft = findViewById(R.id.form_btn_left);
        mBtnRight = findViewById(R.id.form_btn_right);
        mBtnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelar();
            }
        });
        mBtnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enviar();
            }
        });

        mContainer = (ScrollView)findViewById(R.id.form_container);

        mPlaceholder = (PlaceholderView) findViewById(R.id.form_placeholder);
        // The placeholder is prepared once here, and its network-error state gets this activity as
        // its retry listener, so the retry button reaches retry() below.
        mPlaceholder.prepare();
        mPlaceholder.setupNoNetwork(getResources().getString(R.string.network_error_sub), this);
    }

    /**
     * The button is a container whose label and icon are child views, looked up by id on each
     * call.
     */
    protected final void changeLeftButtonTitle(String text){
        TextView textView = (TextView) mBtnLeft.findViewById(R.id.form_btn_left_text);
        textView.setText(text);
    }

    protected final void changeRightButtonTitle(String text){
        TextView textView = (TextView) mBtnRight.findViewById(R.id.form_btn_right_text);
        textView.setText(text);
    }

    protected final void changeLeftButtonDrawable(Drawable drawable){
        ImageView imgView = (ImageView) mBtnLeft.findViewById(R.id.form_btn_left_icon);
        imgView.setImageDrawable(drawable);
    }

    protected final void changeRightButtonDrawable(Drawable drawable){
        ImageView imgView = (ImageView) mBtnRight.findViewById(R.id.form_btn_right_icon);
        imgView.setImageDrawable(drawable);
    }

    protected final void showRightButton(boolean show){
        // INVISIBLE, unlike GONE, keeps the button's space, so the bar layout does not shift when
        // the button is hidden.
        mBtnRight.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    protected final void showLeftButton(boolean show){
        mBtnLeft.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    protected void showContent(){
        showRightButton(true);
        showLeftButton(true);

        mContainer.setVisibility(View.VISIBLE);
        mPlaceholder.setVisibility(View.GONE);
    }

    protected void showLoading(){
        showRightButton(false);
        showLeftButton(false);

        mContainer.setVisibility(View.GONE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.LOADING);
    }

    protected void showNoResults(){
        // Only the right button is hidden; the left one keeps whatever visibility it had, so after
        // showContent the user can still cancel from this state.
        showRightButton(false);

        mContainer.setVisibility(View.GONE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NO_RESULTS);
    }

    protected void showNoConnection(){
        showRightButton(false);

        mContainer.setVisibility(View.GONE);
        mPlaceholder.changeToState(PlaceholderView.PlaceholderState.NETWORK_ERROR);
    }


    protected void cancelar(){
        setResult(RESULT_CANCELED);
        finish();
    }

    protected void enviar(){
        setResult(RESULT_FIRST_USER);
        finish();
    }

    @Override
    public void retry() {
        Log.v("FormActivity", "Retry tapped");
    }


    @Override
    public void onDestroy() {
        // Cancels the requests DataCacheService holds for this activity before the activity itself
        // is destroyed.
        DataCacheService.getInstance().cancelRequests(this);
        super.onDestroy();
    }
}

/*
 * An Android contact screen that collects a customer's details, a subject and a message, checks
 * them, and sends them as an email request. onCreate reads the origin from the launching Intent
 * and maps it to a form type. It then builds the validation Form, inflates the fields and
 * registers them, and loads the subject list from LojistaProvider. enviar validates the text
 * fields and spinners, then sends through one of three EmailProvider calls chosen by origin. A
 * successful send returns result code 32 and closes the screen.
 */
package com.ixnovo.extra.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.zenravio.models.providers.EmailProvider;
import br.com.zenravio.models.providers.LojistaProvider;
import br.com.zenravio.models.providers.request.StatefullEmailRequest;
import br.com.zenravio.models.providers.request.StatelessEmailRequest;
import br.com.zenravio.models.providers.response.LojistaAssuntosResponse;
import br.com.zenravio.models.utils.CommonJsonHttpResponseHandler;

import com.ixnovo.extra.R;
import com.ixnovo.extra.utils.Helper;
import com.ixnovo.extra.utils.zvalidations.Field;
import com.ixnovo.extra.utils.zvalidations.Form;
import com.ixnovo.extra.utils.zvalidations.validations.IsEmail;
import com.ixnovo.extra.utils.zvalidations.validations.NotEmpty;

import java.util.ArrayList;

public class EmailFormActivity extends FormActivity {

    /**
     * Extra under which the launchers store the origin enum; discernOrigin reads it back with
     * getSerializable.
     */
    private static final String EXTRAS_KEY_ORIGIN = "origin";

    /**
     * Decides which fields are shown and validated: CityAndState adds the city field and the state
     * spinner, while Default hides both.
     */
    public enum EmailFormType {
        EmailFormTypeCityAndState, EmailFormTypeDefault
    }

    /**
     * Picks both the form type in onCreate and the EmailProvider method used when sending.
     */
    public enum EmailFormOrigin {
        EmailFormOriginLojista, EmailFormOriginAtendimentoExtra, EmailFormOriginAtendimentoLojasFisicas
    }

    private EmailFormType mType;
    private EmailFormOrigin mOrigin;
    private Form mForm;

    private LinearLayout mFormContainer;
    private AppEditText mNomeEditText;
    private AppEditText mSobrenomeEditText;
    private AppEditText mEmailEditText;
    private AppEditText mTelefoneEditText;
    private AppEditText mCidadeEditText;
    private AppEditText mMensagemEditText;
    private AppSpinner mEstadoSpinner;
    private AppSpinner mAssuntoSpinner;
    private EmailProvider mProvider;
    private LojistaAssuntosResponse[] mAssuntos;

    /**
     * Starts the screen for a result with request code 2, so the caller can match the 32 result
     * set on a successful send; StartActivity does exactly the same.
     */
    public static void StartFromActivity(Activity caller, EmailFormOrigin origin) {

        Intent intent = new Intent(caller, EmailFormActivity.class);
        intent.putExtra(EXTRAS_KEY_ORIGIN, origin);
        caller.startActivityForResult(intent, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The origin must be known before the switch below, which derives mType from it.
        mOrigin = discernOrigin();

        // Every origin sets mType, and only the physical-store origin gets the city-and-state
        // layout.
        switch (mOrigin) {
            case EmailFormOriginAtendimentoExtra:
                mType = EmailFormType.EmailFormTypeDefault;
                break;
            case EmailFormOriginLojista:
                mType = EmailFormType.EmailFormTypeDefault;
                break;
            case EmailFormOriginAtendimentoLojasFisicas:
                mType = EmailFormType.EmailFormTypeCityAndState;
                break;
        }

        // The Form must exist before setupLayout, because setupLayout registers fields through
        // addEditTextToForm, which calls mForm.addField.
        initialiazeForm();
        setupLayout();

    }

    public static void StartActivity(Activity caller, EmailFormOrigin origin) {

        Intent intent = new Intent(caller, EmailFormActivity.class);
        intent.putExtra(EXTRAS_KEY_ORIGIN, origin);
        caller.startActivityForResult(intent, 2);
    }

    private EmailFormOrigin discernOrigin() {

        Bundle args = getIntent().getExtras();

        // Fallback used when the Intent has no extras or no origin under the key.
        EmailFormOrigin origin = EmailFormOrigin.EmailFormOriginAtendimentoExtra;

        // get the value
        if (args != null) {

            // An enum is Serializable, so the value stored by putExtra comes back through
            // getSerializable and casts to the same enum.
            EmailFormOrigin value = (EmailFormOrigin) args.getSerializable(EXTRAS_KEY_ORIGIN);

            if (value != null) {
                origin = value;
            }
        }

        return origin;
    }

    private void setupLayout() {

        // Inflated without attaching so the layout params come from mContainer, then added
        // explicitly on the next line.
        mFormContainer = (LinearLayout) this.getLayoutInflater().inflate(R.layout.activity_email_form, mContainer, false);
        mContainer.addView(mFormContainer);

        mNomeEditText = (AppEditText) mFormContainer.findViewById(R.id.activity_email_form_nome);
        mSobrenomeEditText = (AppEditText) mFormContainer.findViewById(R.id.activity_email_form_sobrenome);
        mEmailEditText = (AppEditText) mFormContainer.findViewById(R.id.activity_email_form_email);
        mTelefoneEditText = (AppEditText) mFormContainer.findViewById(R.id.activity_email_form_telefone);
        mCidadeEditText = (AppEditText) mFormContainer.findViewById(R.id.activity_email_form_cidade);
        mMensagemEditText = (AppEditText) mFormContainer.findViewById(R.id.activity_email_form_mensagem);
        mEstadoSpinner = (AppSpinner) mFormContainer.findViewById(R.id.activity_email_form_estado);
        mAssuntoSpinner = (AppSpinner) mFormContainer.findViewById(R.id.activity_email_form_assunto);

        // Codes: 0 means required, 2 means required and a valid email. City is left out here
        // because only the stateful configuration registers it.
        addEditTextToForm(mNomeEditText, 0);
        addEditTextToForm(mSobrenomeEditText, 0);
        addEditTextToForm(mEmailEditText, 2);
        addEditTextToForm(mTelefoneEditText, 0);
        addEditTextToForm(mMensagemEditText, 0);

        switch (mType) {
            case EmailFormTypeDefault:
                configureForStatelessType();
                fetchLojistaAssuntos();
                break;
            case EmailFormTypeCityAndState:
                configureForStatefullType();
                fetchLojistaAssuntos();
                break;
        }
    }

    public void initialiazeForm() {
        mForm = new Form(this);
    }

    /**
     * Codes other than 0 and 2 register nothing, so the field is left out of validation.
     */
    public void addEditTextToForm(AppEditText editText, int tipoDoEditText) {

        switch (tipoDoEditText) {
            case 0:
                mForm.addField(Field.using(editText).validate(NotEmpty.build(this)));
                break;
            case 2:
                mForm.addField(Field.using(editText).validate(NotEmpty.build(this)).validate(IsEmail.build(this)));
                break;
        }

    }

    //region configure views states

    private void configureForStatelessType() {
        // The hidden views are never added to mForm, so they are not validated and are not read by
        // the stateless request.
        mCidadeEditText.setVisibility(View.GONE);
        mEstadoSpinner.setVisibility(View.GONE);
    }

    private void configureForStatefullType() {
        addEditTextToForm(mCidadeEditText, 0);
        // State entries come from the estados_array resource, and isSpinnersValid treats position
        // 0 as no state chosen.
        mEstadoSpinner.setAdapter(Helper.createAdapterWithEntries(this.getBaseContext(), this.getResources().getStringArray(R.array.estados_array)));
    }
    //endregion

    // region assuntos

    private void fetchLojistaAssuntos() {
        // The loading state stays up until the callback switches to content on success or to the
        // no-connection view on failure.
        this.showLoading();
        final LojistaProvider provider = new LojistaProvider(this);
        provider.getLojistaContatoAssuntos(new CommonJsonHttpResponseHandler.ResourceParserHandler() {

            @Override
            public void onSuccess(Object resource) {
                // mAssuntos stays null when the fetch fails; retry uses that to decide whether to
                // refetch or resend.
                mAssuntos = provider.parseLojistaContatoAssuntos(resource);
                setAssuntosEntries();
                showContent();
            }

            @Override
            public void onFailure(String errorMessage) {
                showNoConnection();
            }

        });

    }

    private void setAssuntosEntries() {

        ArrayList<String> entries = new ArrayList<String>();

        // Entries keep the array order, so spinner position i matches mAssuntos[i], which the
        // request builder relies on.
        for (int i = 0; i < mAssuntos.length; i++) {
            LojistaAssuntosResponse assunto = mAssuntos[i];
            entries.add(assunto.getNome());
        }

        mAssuntoSpinner.setAdapter(Helper.createAdapterWithEntries(this.getBaseContext(), entries.toArray(new String[entries.size()])));
    }

    // endregion

    @Override
    protected void cancelar() {
        super.cancelar();
    }

    @Override
    protected void enviar() {

        // Both checks run before the branch, so spinner error markers update even when a text
        // field already failed.
        String errorString = mForm.isValid();
        String spinnerError = isSpinnersValid();

        if (errorString == null && spinnerError == null) {

            this.showLoading();

            // Created on the first valid submission and reused on later ones, including retries.
            if (mProvider == null) {
                mProvider = new EmailProvider(this);
            }

            switch (mOrigin) {
                case EmailFormOriginLojista:
                    sendLojistaEmail();
                    break;
                case EmailFormOriginAtendimentoExtra:
                    sendAtendimentoExtraEmail();
                    break;
                case EmailFormOriginAtendimentoLojasFisicas:
                    sendAtendimentoClienteEmail();
                    break;
            }

        } else {
            // Only one toast is shown, and a text-field error takes priority over a spinner error.
            if (errorString != null)
                spinnerError = errorString;
            Toast.makeText(this, spinnerError, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null when every checked spinner has a selection past position 0. If both fail, the
     * state message overwrites the subject message because it is assigned last.
     */
    private String isSpinnersValid() {

        String errorString = null;

        if (mAssuntoSpinner.getSelectedItemPosition() == 0) {
            mAssuntoSpinner.setError();
            errorString = this.getResources().getString(R.string.assunto_error);
        } else {
            mAssuntoSpinner.removeError();
        }

        if (mType == EmailFormType.EmailFormTypeCityAndState) {
            if (mEstadoSpinner.getSelectedItemPosition() == 0) {
                mEstadoSpinner.setError();
                errorString = this.getResources().getString(R.string.estado_error);
            } else {
                mEstadoSpinner.removeError();
            }

        }

        return errorString;
    }

    private void sendLojistaEmail() {

        StatelessEmailRequest request = new StatelessEmailRequest();

        setStatelessEmailRequest(request);

        mProvider.sendLojistaEmail(request, getRequestHandler());

    }

    private void sendAtendimentoExtraEmail() {

        StatelessEmailRequest request = new StatelessEmailRequest();

        setStatelessEmailRequest(request);

        mProvider.sendAtendimentoExtraEmail(request, getRequestHandler());
    }

    private void sendAtendimentoClienteEmail() {

        StatefullEmailRequest request = new StatefullEmailRequest();

        setStatefullEmailRequest(request);

        mProvider.sendClienteLojasFisicasEmail(request, getRequestHandler());
    }

    private void setStatelessEmailRequest(StatelessEmailRequest request) {

        request.setNome(mNomeEditText.getText().toString());
        request.setSobrenome(mSobrenomeEditText.getText().toString());
        request.setEmail(mEmailEditText.getText().toString());
        request.setTelefone(mTelefoneEditText.getText().toString());
        // The selected position indexes mAssuntos directly; for example, position 3 sends
        // mAssuntos[3]'s id, and the next line sends its name.
        request.setAssuntoid(mAssuntos[mAssuntoSpinner.getSelectedItemPosition()].getAssuntoid());
        request.setAssuntodescricao(mAssuntos[mAssuntoSpinner.getSelectedItemPosition()].getNome());
        // The shop name is fixed and does not come from any field.
        request.setLojistanome("Extra");
        request.setMensagem(mMensagemEditText.getText().toString());
    }

    private void setStatefullEmailRequest(StatefullEmailRequest request) {

        // The shared fields are filled by the stateless builder, which accepts this request,
        // before the state and city are added.
        this.setStatelessEmailRequest(request);

        // The state is sent as the displayed text of the selected entry, not as its position.
        request.setEstado(mEstadoSpinner.getSelectedItem().toString());
        request.setCidade(mCidadeEditText.getText().toString());
    }

    private CommonJsonHttpResponseHandler.ResourceParserHandler getRequestHandler() {

        CommonJsonHttpResponseHandler.ResourceParserHandler handler =
                new CommonJsonHttpResponseHandler.ResourceParserHandler() {
                    @Override
                    public void onSuccess(Object resource) {
                        // Result 32 reaches the caller's onActivityResult for request code 2
                        // before the screen closes.
                        setResult(32);
                        finish();
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // On failure the form is kept, and showContent replaces the loading state
                        // so the user can edit and send again.
                        Toast.makeText(EmailFormActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        showContent();
                    }
                };

        return handler;
    }

    // region overrides

    @Override
    public void retry() {
        // Retrying refetches the subjects when they never arrived; otherwise it repeats validation
        // and the whole submission.
        super.retry();
        if (mAssuntos == null) {
            fetchLojistaAssuntos();
        } else {
            enviar();
        }
    }

    //endregion
}

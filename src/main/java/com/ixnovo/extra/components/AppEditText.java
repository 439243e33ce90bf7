package com.ixnovo.extra.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.ixnovo.extra.R;

/**
 * Representa uma implementação de EditText que suporta algumas máscaras comuns.
 * <p>
 * Suporta máscara para CEP, CPF, CNPJ, Telefone, Celular, Cartões e valores monetários.
 * <p>
 * O tipo de máscara utilizada deve ser informado no XML do componente.
 */
public class AppEditText extends EditText {
	
	/**
	 * Custom state merged into the drawable state while mIsError is set, so backgrounds can style
	 * the error state.
	 */
	private static final int[] ERROR_STATE_SET = {R.attr.state_error};
	Drawable errorIcon;
	
	Context mContext;
	private AppEditTextListener mAppEditTextListener;
	
	private boolean canMoveCursor = false;
	
	private boolean mIsError = false;
	/**
	 * This constructor skips parseAttributes, so no mask is applied.
	 */
	public AppEditText(Context context) {
		super(context);
		mContext = context;
	}
	
	public AppEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.parseAttributes(context, attrs);
	}
	
	public AppEditText(Context context, AttributeSet attrs,	int defStyle) {
		super(context, attrs, defStyle);
		mContext =  context;
		this.parseAttributes(context, attrs);
	}
	
	/**
	 * Marca o componente com erro, exibindo o ícone de erro
	 */
	@Override
	public void setError(CharSequence error) {
		// The message is ignored and no popup is shown; only the error icon appears.
		mIsError = true;
        errorIcon = getResources().getDrawable(R.drawable.ic_error_edit_text);
        // setCompoundDrawables draws nothing unless bounds are set, unlike
        // setCompoundDrawablesWithIntrinsicBounds.
        errorIcon.setBounds(new Rect(0, 0, errorIcon.getIntrinsicWidth(), errorIcon.getIntrinsicHeight()));
        
        setCompoundDrawables(null, null ,errorIcon, null);
        
		refreshDrawableState();
	}
	/**
	 * Remove o ícone de erro previamente disposto 
	 */
	public void removeError() {
		mIsError = false;
        // Clears all four compound drawables, not just the error icon.
        setCompoundDrawables(null, null ,null, null);
		refreshDrawableState();
	}
    
	/** 
	 * Read attributes.
	 */
	private void parseAttributes(Context context, AttributeSet attrs) {
		TypedArray taButton = getContext().obtainStyledAttributes(attrs, R.styleable.AppEditText);
		
		// Default 7 is NENHUMA, so no text watcher is added.
		int mask = taButton.getInt(0, 7);
		
		// Aplica a máscara indicada no atributo
		taButton.recycle();
		// Cases must match the enum values of the mask attribute; 7 or an unknown value adds no
		// mask.
		switch (mask) {
		case CPF:
			this.addTextChangedListener(AppMask.insert("###.###.###-##", this));
			break;
		case CNPJ:
			this.addTextChangedListener(AppMask.insert("##.###.###/####-##", this));
			break;
		case TELEFONE:
			this.addTextChangedListener(AppMask.insert("(##) ####-####", this));
			break;
		case CELULAR:
			this.addTextChangedListener(AppMask.insertCellphoneMask(this));
			break;
		case CEP:
			this.addTextChangedListener(AppMask.insert("#####-###", this));
			break;
		case CARTAO:
			this.addTextChangedListener(AppMask.insertCardNumberMask(this));
			// Card and currency masks format from the end, so the cursor is pinned there.
			this.setCanMoveCursor(true);
			break;
		case MOEDA:
			this.addTextChangedListener(AppMask.insertCurrencyMask(this));
			this.setCanMoveCursor(true);
			break;
		}
	}
	
	/**
	 * Adiciona o estado de erro ao estado do drawable do componente
	 */
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// Reserves free slots in the array; mergeDrawableStates writes the error state into that
		// space.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
		if (mIsError) {
			mergeDrawableStates(drawableState, ERROR_STATE_SET);
		}
		return drawableState;
	}

	/**
	 * Never filled by this class; it stays null until setRealValue is called.
	 */
	private String realValue;

	/**
	 * Retorna o valor real (sem máscara) do componente
	 */
	public String getRealValue() {
		return realValue;
	}

	/**
	 * Seta o valor real do componente
	 * @param realValue - sem mascara
	 */
	public void setRealValue(String realValue) {
		this.realValue = realValue;
	}
	
	final static private int TELEFONE = 2, CELULAR = 3; 
	final static private int CARTAO = 4;
	final static private int MOEDA = 5;
	final static private int CEP = 0;
	final static private int CPF = 1;
	final static private int CNPJ = 6;
	final static private int NENHUMA = 7;

	/**
	 * Quando habilitado, força o cursor a ficar sempre no final do componente
	 */
	@Override
    public void onSelectionChanged(int selStart, int selEnd) {
        CharSequence text = getText();
        // Moves any selection to the end. setSelection fires this method again with end positions,
        // and that call reaches super.
        if (text != null && this.canMoveCursor()) {
            if (selStart != text.length() || selEnd != text.length()) {
                setSelection(text.length(), text.length());
                return;
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }

	public boolean canMoveCursor() {
		return canMoveCursor;
	}

	public void setCanMoveCursor(boolean isCardEditText) {
		this.canMoveCursor = isCardEditText;
	}
	
	public void setAppEditTextListener(AppEditTextListener listener){
		this.mAppEditTextListener = listener;
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean ret = false;
		// With a listener, back is consumed and hiding is left to the listener; otherwise the
		// event goes through normal dispatch.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (mAppEditTextListener != null)) {
			mAppEditTextListener.onKeybordHide(this);
			ret = true;
		} else {
			ret = super.onKeyPreIme(keyCode, event);
		}
		return ret;
	}
	
	public static interface AppEditTextListener {
		public void onKeybordHide(AppEditText sourceView);
	}
}

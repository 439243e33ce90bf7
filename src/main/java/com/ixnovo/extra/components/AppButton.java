/*
 * Builds a clickable, centered horizontal button from an ImageView icon and a vertical container
 * holding up to two lazily created text views. The XML constructor reads the icon, main text,
 * secondary text and type attributes in that order. The public setters reuse the same parse
 * methods. The type is applied last because the action type recolors the main text view only if
 * that view already exists.
 */
package com.ixnovo.extra.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixnovo.extra.R;

/**
 * Componente que representa basicamente um botão da aplicação.<br>
 * Tem a funcionalidade de variar o layout de acordo com o tipo de botão e ícone
 * utilizado.<br>
 * Nos possíveis tipos temos cinco formatos, são estes:<br>
 * primary button<br>
 * secondary button<br>
 * normal button<br>
 * action button<br>
 * dark blue button.<br>
 * Nos possíveis ícones temos 6 formatos, além da opção sem ícone, são estes:<br>
 * cart icon<br>
 * wishlist icon<br>
 * email icon<br>
 * phone icon<br>
 * location icon<br>
 * check icon.<br>
 * <p>
 * Caso seja adicionado um novo ícone, alterar os parâmetros de layout.
 * Tal atualização deve ser feita em
 * {@link AppButton#parseButtonIconAttribute(int, Context)}.
 * As definições de estados podem ser feitas através de um objeto StateListDrawable
 * e passado através do metódo setBackground(StateListDrawable states).
 * 
 */
public class AppButton extends LinearLayout {

	/**
	 * Icon codes taken by setIcon and parseButtonIconAttribute; ICON_NO_ICON is also the default
	 * when the XML omits the icon attribute.
	 */
	public static final int ICON_CART = 0;
	public static final int ICON_WISHLIST = 1;
	public static final int ICON_EMAIL = 2;
	public static final int ICON_PHONE = 3;
	public static final int ICON_LOCATION = 4;
	public static final int ICON_CHECK = 5;
	public static final int ICON_NO_ICON = 6;
	
	/**
	 * Button type codes taken by setType and parseButtonTypeAttribute; BUTTON_NORMAL is the
	 * default when the XML omits the type attribute.
	 */
	public static final int BUTTON_PRIMARY = 0;
	public static final int BUTTON_SECONDARY = 1;
	public static final int BUTTON_NORMAL = 2;
	public static final int BUTTON_ACTION = 3;
	public static final int BUTTON_DARK_BLUE = 4;
	
	//----------------------------------------------------------------------------------
	//  Atributos privados.
	//----------------------------------------------------------------------------------
	
	private ImageView mIconView;
	private LinearLayout mTextsContainer;
	private AppTextView mMainTextView;
	private AppTextView mSecondaryTextView;
	
	//----------------------------------------------------------------------------------
    //  Construtores.
    //----------------------------------------------------------------------------------
	
	public AppButton(Context context) {
		// Without attributes, no background, icon or text is set, and the text container keeps its
		// 15 px left padding until the setters are called.
		super(context);
		configureDefaultLayout(context);
	}

	public AppButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		configureDefaultLayout(context);
		parseAttributes(context, attrs);
	}
	
	//----------------------------------------------------------------------------------
    //  Métodos de leitura e configuração da view.
    //----------------------------------------------------------------------------------
	
	private void configureDefaultLayout(Context context) {
		this.setClickable(true);
		this.setGravity(Gravity.CENTER);
		this.setOrientation(LinearLayout.HORIZONTAL);
		
		mIconView = new ImageView(context);
		this.addView(mIconView);
		
		mTextsContainer = new LinearLayout(context);
		mTextsContainer.setOrientation(LinearLayout.VERTICAL);
		mTextsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		// The raw 15 px left gap separates the text from the icon; the no-icon case replaces it
		// with symmetric padding.
		mTextsContainer.setPadding(15, 0, 0, 0);
		this.addView(mTextsContainer);
	}
	
	private void configureMainTextLayout(Context context) {
		if (mMainTextView == null) {
			mMainTextView = new AppTextView(context);
			// getDimensionPixelSize already returns pixels, so the unit is PX to keep the size
			// from being scaled a second time.
			mMainTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.app_button_main_text_size));
			mMainTextView.setTextColor(context.getResources().getColor(R.color.color_app_button_text));
			mMainTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			// If the font lookup throws, the exception is swallowed and the view keeps the default
			// typeface.
			try { 
				mMainTextView.setTypeface(CustomFonts.getInstance().getFont(CustomFonts.Font.PlutoCondLight)); 
			} catch (Exception e) {}
			mTextsContainer.addView(mMainTextView);
		} else if (mTextsContainer.indexOfChild(mMainTextView) == -1) {
			mTextsContainer.addView(mMainTextView);
		}
	}
	
	private void configureSecondaryTextLayout(Context context) {
		if (mSecondaryTextView == null) {
			mSecondaryTextView = new AppTextView(context);
			mSecondaryTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.app_button_secondary_text_size));
			mSecondaryTextView.setTextColor(context.getResources().getColor(R.color.color_app_button_text));
			mSecondaryTextView.setGravity(Gravity.CENTER_HORIZONTAL);
			try { 
				mSecondaryTextView.setTypeface(CustomFonts.getInstance().getFont(CustomFonts.Font.PlutoCondRegular)); 
			} catch (Exception e) {}
			mTextsContainer.addView(mSecondaryTextView);
		} else if (mTextsContainer.indexOfChild(mSecondaryTextView) == -1) {
			mTextsContainer.addView(mSecondaryTextView);
		}
	}
	
	private void parseAttributes(Context context, AttributeSet attrs) {
		TypedArray taButton = getContext().obtainStyledAttributes(attrs, R.styleable.appButton);
		
		// The indexes are positions within R.styleable.appButton. An absent icon attribute yields
		// ICON_NO_ICON, and its branch applies the symmetric text padding.
		parseButtonIconAttribute(taButton.getInt(1, ICON_NO_ICON), context);
		parseButtonMainTextAttribute(taButton.getString(2), context);
		parseButtonSecondaryTextAttribute(taButton.getString(3), context);
		parseButtonTypeAttribute(taButton.getInt(0, BUTTON_NORMAL), context);
		taButton.recycle();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void parseButtonTypeAttribute(int buttonType, Context context) {
		Drawable bg = null;
		// A code outside the five constants leaves bg null, which clears any background set
		// earlier.
		switch (buttonType) {
			case BUTTON_PRIMARY:
				bg = context.getResources().getDrawable(R.drawable.primary_button_background);
				break;
			case BUTTON_SECONDARY:
				bg = context.getResources().getDrawable(R.drawable.secondary_button_background);
				break;
			case BUTTON_NORMAL:
				bg = context.getResources().getDrawable(R.drawable.normal_button_background);
				break;
			case BUTTON_ACTION:
				bg = context.getResources().getDrawable(R.drawable.action_button_background);
				// This recolor happens only at the moment the type is applied; a main text view
				// created later keeps the regular text color.
				if (mMainTextView != null) mMainTextView.setTextColor(context.getResources().getColor(R.color.color_app_button_text_gray));
				break;
			case BUTTON_DARK_BLUE:
				bg = context.getResources().getDrawable(R.drawable.button_dark_blue_bg);
				break;
		}
		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			this.setBackground(bg);
		} else {
			this.setBackgroundDrawable(bg);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void parseButtonIconAttribute(int iconType, Context context) {
		Drawable icon = null;
		// Any code that matches no case leaves icon null, so the icon background is cleared.
		switch (iconType) {
			case ICON_CART:  icon = context.getResources().getDrawable(R.drawable.ic_button_cart); break;
			case ICON_WISHLIST: icon = context.getResources().getDrawable(R.drawable.ic_button_wishlist); break;
			case ICON_EMAIL: icon = context.getResources().getDrawable(R.drawable.ic_button_email); break;
			case ICON_PHONE: icon = context.getResources().getDrawable(R.drawable.ic_button_phone); break;
			case ICON_LOCATION: icon = context.getResources().getDrawable(R.drawable.ic_button_location); break;
			case ICON_CHECK: icon = context.getResources().getDrawable(R.drawable.ic_send); break;
			case ICON_NO_ICON: 
				// Sem ícone: o texto recebe espaçamento dos dois lados
				int p = (int) getResources().getDimension(R.dimen.app_content_padding);
				mTextsContainer.setPadding(p, 0, p, 0);
				// Returns before touching mIconView, so the no-icon branch only changes the text
				// padding.
				return;
		}
		
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			mIconView.setBackground(icon);
		} else {
			mIconView.setBackgroundDrawable(icon);
		}
	}
	
	private void parseButtonMainTextAttribute(String mainText, Context context) {
		// Null or empty text is ignored, so the view is not created and any earlier text stays.
		if (mainText != null && !mainText.equals("")) {
			configureMainTextLayout(context);
			mMainTextView.setText(mainText); 
		}
	}
	
	private void parseButtonSecondaryTextAttribute(String secondaryText, Context context) {
		if (secondaryText != null && !secondaryText.equals("")) {
			configureSecondaryTextLayout(context);
			mSecondaryTextView.setText(secondaryText); 
		}
	}
		
	//----------------------------------------------------------------------------------
    //  Métodos públicos.
    //----------------------------------------------------------------------------------
	
	public void setType(int type) {
		// The context is taken from the view itself, so these setters work after either
		// constructor.
		parseButtonTypeAttribute(type, getContext());
	}
	
	public void setIcon(int icon) {
		parseButtonIconAttribute(icon, getContext());
	}
	
	public void setMainText(String text) {
		// Null is ignored here, and an empty string is ignored in the parse method, so neither
		// call removes an existing main text.
		if (text != null)
			parseButtonMainTextAttribute(text, getContext());
	}
	
	public void setSecondaryText(String text) {
		// Null detaches the secondary view without discarding it, so a later non-null text
		// re-attaches that same instance. An empty string leaves the current text in place.
		if (text != null)
			parseButtonSecondaryTextAttribute(text, getContext());
		else 
			mTextsContainer.removeView(mSecondaryTextView);
	}
	
}

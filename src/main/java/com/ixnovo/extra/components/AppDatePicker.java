package com.ixnovo.extra.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ixnovo.extra.R;
import com.ixnovo.extra.utils.DatePickerHelper;

/**
 * Componente de Seleção de data.
 * Neste componente, a data selecionada é mostrada em um view
 * do tipo textview, por isso o componente estende da classe TextView.
 *
 */
public class AppDatePicker extends TextView implements DatePickerHelper.DatePickerSelectListener, View.OnClickListener {

	public interface AppDatePickerListener {
		public void onDateSelectedListener(String year, String month, String day);
	}
	
	//----------------------------------------------------------------------------------
    //  Atributos privados.
    //----------------------------------------------------------------------------------
	DatePickerHelper mDatePicker;
	
	/* Data selecionada (texto exibido no componente) */
	String date = ""; 
	/* Divisor dos itens componentes da data (padrão "/") */
	String itemDivider = "/";

	private AppDatePickerListener mListener;
	
	private int mDay, mMonth, mYear;
	final private int DATE_PICKER_COMPLETE = 0;
	/* define o tipo de seleção de data sendo somente mês e ano ou dia, mês e ano */
	private int mPickerType = DATE_PICKER_COMPLETE;
	private boolean isFirstTime = true;
	FragmentManager fm;
	
	public AppDatePicker(Context context) {
		this(context, null);
	}
	
	public AppDatePicker(Context context, AttributeSet attrs) {
		// spinnerStyle as the default style makes the text look like a spinner.
		super(context, attrs, android.R.attr.spinnerStyle);
		// Gravidade centralizada
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		
		// Must run before newInstance: mPickerType picks the picker kind, which cannot change
		// afterwards.
		this.parseAttributes(context, attrs);
		// inicializa o seletor de data
		mDatePicker = DatePickerHelper.newInstance(mPickerType);
		mDatePicker.setCallback(this);
		setOnClickListener(this);
	}

	/**
	 * Month follows the zero-based convention of onDateSelected. Clearing isFirstTime makes the
	 * first click open on this date.
	 */
	public void setInitialDate(int year,int month,int day){		
		this.isFirstTime = false;
		this.mYear = year;
		this.mMonth = month;
		this.mDay = day;
		mDatePicker.setInitialDate(year,month,day);
	}	
	
	public void setAppDatePickerListener(AppDatePickerListener listener){
		this.mListener = listener;
	}
	
	public void setFragmentManager(FragmentManager fm){
		this.fm = fm;
	}
	/**
	 * Retorna a data selecionada
	 */
	public String getDate() {
		return this.date;
	}

	/**
	 * Muda o divisor dos componentes de data, altera tambem o padrao de construcao de data do componente
	 * @param divider - String segmentadora
	 */
	public void setItemDivider(String divider) {
		// Affects only dates chosen afterwards; the text already shown is not rebuilt.
		this.itemDivider = divider;
	}

	@Override
	public void onDateSelected(int year, int month, int day) {
		this.mDay = day;
		this.mYear = year;
		this.mMonth = month;
		/* Converte os inteiros em Strings */
		String dayString = Integer.toString(mDay);
		// Month is zero-based, so month 0 and day 5 become "01" and "05", giving "05/01/<year>"
		// with the default divider.
		String monthString = Integer.toString(mMonth+1);
		/* Preenche o primeiro valor do mês e dia com 0 para formar dd/mm/aaaa */
		if(mDay < 10){
			dayString = "0"+mDay;
		}
		if(mMonth + 1 < 10){
			monthString = "0" + (mMonth+1);
		}
		// Any type other than 0 shows only "mm<divider>yyyy".
		if (mPickerType == this.DATE_PICKER_COMPLETE) {
			date = dayString + itemDivider + monthString + itemDivider + mYear;
		} else {
			date = monthString + itemDivider + mYear;
		}
		/* Preenche o texto do componente */
		this.setText(date);
		// A listener must be set before the first selection. Month and day go out zero-padded with
		// month 1-based; the year is unpadded.
		this.mListener.onDateSelectedListener(Integer.toString(mYear),monthString,dayString);
	}

	@Override
	public void onClick(View v) {
		// On the first click without setInitialDate, the picker keeps its own default date. After
		// that it reopens on the last known date.
		if(!isFirstTime){
			mDatePicker.setInitialDate(mYear, mMonth, mDay);
		}
		isFirstTime = false;
		// setFragmentManager must be called before the first click.
		mDatePicker.show(fm, "datePicker");
	}
	
	/**
	 * Read attributes.
	 */
	public void parseAttributes(Context context, AttributeSet attrs) {
		TypedArray taButton = getContext().obtainStyledAttributes(attrs, R.styleable.appDatePicker);
		
		// Index 0 is the picker type; the default 0 is the complete day/month/year format.
		mPickerType = taButton.getInt(0, 0);
		
		taButton.recycle();
	}
}

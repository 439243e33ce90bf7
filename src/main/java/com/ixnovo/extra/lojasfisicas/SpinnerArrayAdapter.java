/*
 * An ArrayAdapter over plain objects that keeps its context and the list it was given, adding no
 * behaviour to the base adapter.
 */
package com.ixnovo.extra.lojasfisicas;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

public class SpinnerArrayAdapter extends ArrayAdapter<Object>
{

  Context mContext;
  List<Object> itemList;
  
  public SpinnerArrayAdapter(Context context, int resource, int textViewResourceId, List<Object> objects)
  {
    super(context, resource, textViewResourceId, objects);
    this.mContext = context;
    this.itemList = objects;
  }

  
}

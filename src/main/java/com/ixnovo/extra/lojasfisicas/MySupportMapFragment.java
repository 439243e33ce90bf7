/*
 * Wraps the map fragment's view in a TouchableWrapper so that a touch held past the wrapper's tap
 * threshold is reported. That report is relayed to a listener set through setupDragListener.
 */
package com.ixnovo.extra.lojasfisicas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class MySupportMapFragment extends SupportMapFragment implements TouchableWrapper.UpdateMapAfterUserInterection
{

  public View    mOriginalContentView;
  public TouchableWrapper mTouchView;
  
  public TouchableWrapper.UpdateMapAfterUserInterection mListener;
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) 
  {
    mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);    
    mTouchView = new TouchableWrapper(this, getActivity());
    mTouchView.addView(mOriginalContentView);
    // The wrapper, not the map view, goes into the layout, yet getView still returns the inner map
    // view.
    return mTouchView;
  }

  @Override
  public View getView() {
      return mOriginalContentView;
  }

  public void setupDragListener(final TouchableWrapper.UpdateMapAfterUserInterection listener)
  {
    this.mListener = listener;
  }
  
  @Override
  public void onUpdateMapAfterUserInterection()
  {
    // Reports arriving before a listener is set are dropped.
    if(mListener != null)
      mListener.onUpdateMapAfterUserInterection();
  }
  
}

/*
 * Builds an untitled dialog that back presses and outside touches cannot cancel, with a
 * transparent window background, a message from a string resource, and OK and cancel buttons both
 * routed to this object's onClick. The cancel button closes the dialog itself; every click is then
 * forwarded to the optional listener, so OK leaves closing to that listener.
 */
package by.selladex.howtodraw.ux;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import by.selladex.howtodraw.R;

public class MyDialog implements View.OnClickListener{
  Dialog dialog;
  View.OnClickListener onClickListener; 
  
  public MyDialog(Activity activity, int titleR){
    dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.my_dialog);
    dialog.getWindow().setBackgroundDrawable(
        new ColorDrawable(android.graphics.Color.TRANSPARENT));
    TextView text = (TextView)dialog.findViewById(R.id.my_dialog_text);
    text.setText(titleR);
    dialog.findViewById(R.id.my_dialog_ok).setOnClickListener(this);
    dialog.findViewById(R.id.my_dialog_cancel).setOnClickListener(this);
    dialog.setCancelable(false);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if(id == R.id.my_dialog_cancel){
      dialog.cancel();
    }
    if(onClickListener != null)
      onClickListener.onClick(v);
  }
  
  public Dialog getDialog(){
    return dialog;
  }
  
  /**
   * Returns this so the listener can be set in the same expression as construction.
   */
  public MyDialog setOnClickListener(View.OnClickListener onClickListener){
    this.onClickListener = onClickListener;
    return this;
  }
}

/*
 * Shows an untitled message dialog with a single OK button, taking its text from a resource id or
 * a plain string. Pressing OK cancels the dialog, records that for isCancel, and then calls the
 * optional OnClick callback.
 */
package by.selladex.howtodraw.ux;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import by.selladex.howtodraw.R;

public class MyDialogInfo implements View.OnClickListener{
  Dialog dialog;
  OnClick onClick;
  boolean cancel;
  
  public MyDialogInfo(Activity activity, int text){
    myDialogInfo(activity);
    TextView textView = (TextView)dialog.findViewById(R.id.my_dialog_info_text);
    textView.setText(text);
  }
  
  public MyDialogInfo(Activity activity, String text){
    myDialogInfo(activity);
    TextView textView = (TextView)dialog.findViewById(R.id.my_dialog_info_text);
    textView.setText(text);
  }

  /**
   * Shared setup for both constructors, which must run first because they look up the text view
   * inside the dialog it creates.
   */
  private void myDialogInfo(Activity activity){
    cancel = false;
    dialog = new Dialog(activity);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setContentView(R.layout.my_dialog_info);
    dialog.getWindow().setBackgroundDrawable(
        new ColorDrawable(android.graphics.Color.TRANSPARENT));

    dialog.findViewById(R.id.my_dialog_info_ok).setOnClickListener(this);
    // Back presses and outside touches cannot close it, so cancel becomes true only through the OK
    // handler.
    dialog.setCancelable(false);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if(id == R.id.my_dialog_info_ok){
      dialog.cancel();
      cancel = true;
      if(onClick != null){
        onClick.onClick();
      }
    }
  }
  
  public Dialog getDialog(){
    return dialog;
  }
  
  public boolean isCancel(){
    return cancel;
  }
  
  public void setOnClick(OnClick onClick){
    this.onClick = onClick;
  }
  
  public interface OnClick{
    void onClick();
  }
}

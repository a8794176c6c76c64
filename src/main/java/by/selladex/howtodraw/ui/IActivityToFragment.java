package by.selladex.howtodraw.ui;

/**
 * MainActivity hands the toolbar menu's items to the shown fragment through this.
 */
public interface IActivityToFragment {
	void sendFromActivity(int id);
}

/*
 * Services the viewer's main window offers to other parts: the KVM session, message display,
 * logging, typed property and resource lookup with defaults, the main frame, a login-failure
 * callback and application exit.
 */
package com.valtarex.kvm.base.ui;

import com.valtarex.kvm.base.KvmSession;
import com.valtarex.kvm.base.util.LogAgentInterface;

import javax.swing.JFrame;

public interface ViewerMainController
{
	public KvmSession getKVMSession();
	public void showMessage(String msg);
	public void showErrorMessage(String powerMgmtStr);
	public LogAgentInterface getLog();
	public Integer getIntegerProperty(String propName, Integer defValue);
	public String getStringProperty(String propName, String defValue);
	public String getResource(String propNme);
	public JFrame getMainFrame();
	public void loginFailedCallback();
	public void exitApp(int i);

}

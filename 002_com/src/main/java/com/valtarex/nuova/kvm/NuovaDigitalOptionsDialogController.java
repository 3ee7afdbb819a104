/*
 * Extends the base digital options dialog controller with a model of termination-key choices. The
 * constructor fills a DefaultComboBoxModel with the names USBKeyCap gives for thirteen key codes,
 * and getTerminationKeyComboBoxModel hands out that model.
 */
package com.valtarex.nuova.kvm;

import com.valtarex.app.MainController;
import com.valtarex.app.kvm.optionsdialog.DigitalOptionsDialogController;
import com.valtarex.app.util.USBKeyCap;
import com.valtarex.kvm.base.KvmSession;

import javax.swing.DefaultComboBoxModel;

public class NuovaDigitalOptionsDialogController extends DigitalOptionsDialogController
{
	protected DefaultComboBoxModel m_terminationKeyComboBoxModel;
	
    public NuovaDigitalOptionsDialogController(MainController controller, 
    		KvmSession session, boolean useOldImplementation)
    {
        super(controller, session, useOldImplementation);
        // The model is filled only after super(...) returns, so superclass code run during
        // construction sees this field as null. Entries keep the order added: index 0 holds the
        // name for code 72, followed by codes 58 through 69 in ascending order.
        m_terminationKeyComboBoxModel = new DefaultComboBoxModel();
        // termination key choices, given as raw key codes
        m_terminationKeyComboBoxModel.addElement(USBKeyCap.keyCodeToName(72));
        m_terminationKeyComboBoxModel.addElement(USBKeyCap.keyCodeToName(58));
        m_terminationKeyComboBoxModel.addElement(USBKeyCap.keyCodeToName(59));
        m_terminationKeyComboBoxModel.addElement(USBKeyCap.keyCodeToName(60));
        m_terminationKeyComboBoxModel.addElement(USBKeyCap.keyCodeToName(61));
        m_terminationKeyComboBoxModel.addElement(USBKeyCap.keyCodeToName(62));
        m_terminationKeyComboBoxModel.addElement(USBKeyCap.keyCodeToName(63));
        m_terminationKeyComboBoxModel.addElement(USBKeyCap.keyCodeToName(64));
        m_terminationKeyComboBoxModel.addElement(USBKeyCap.keyCodeToName(65));
        m_terminationKeyComboBoxModel.addElement(USBKeyCap.keyCodeToName(66));
        m_terminationKeyComboBoxModel.addElement(USBKeyCap.keyCodeToName(67));
        m_terminationKeyComboBoxModel.addElement(USBKeyCap.keyCodeToName(68));
        m_terminationKeyComboBoxModel.addElement(USBKeyCap.keyCodeToName(69));
    }
    
    /**
     * Returns the one model built in the constructor, so every caller shares its entries and its
     * selected item.
     */
    protected DefaultComboBoxModel getTerminationKeyComboBoxModel()
    {
    	return m_terminationKeyComboBoxModel;
    }

}

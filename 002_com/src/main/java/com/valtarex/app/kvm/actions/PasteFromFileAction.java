/*
 * Lets the user pick a text file and sends its contents to the remote session through
 * TransmitTextData. The file chooser offers only directories and names ending in .txt or .text.
 * The chosen file is read line by line on the calling thread, and the text is then sent on a new
 * thread. Errors while opening or reading the file are not reported to the user.
 */
package com.valtarex.app.kvm.actions;

import com.valtarex.app.kvm.DefaultViewerMainController;
import com.valtarex.app.kvm.transmit.TransmitTextData;
import com.valtarex.util.AppResourceManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class PasteFromFileAction extends AbstractAction
{
    protected Frame parentFrame = null;
    private DefaultViewerMainController controller = null;

    public PasteFromFileAction(DefaultViewerMainController controler)
    {
        super(AppResourceManager.get("MainMenu_File_TransferFileContents"));
        this.controller = controler;
    }

    public void actionPerformed(ActionEvent e)
    {
        performedPasteFromFile();
    }

    public void performedPasteFromFile()
    {
        File selectedImage = null;
        JFileChooser jfc = new JFileChooser();
        jfc.setFileFilter(new FileFilterTXT());
        jfc.setAcceptAllFileFilterUsed(false);

        // Cancelling or closing the chooser returns something other than APPROVE_OPTION, so
        // nothing is read.
        int ret = jfc.showOpenDialog(controller.getMainFrame());

        if (ret == JFileChooser.APPROVE_OPTION)
        {
            selectedImage = jfc.getSelectedFile();

            try
            {
                BufferedReader file = new BufferedReader(new FileReader(selectedImage));
                String thisLine = null;
                StringBuilder stringBuffer = new StringBuilder();
                String lineSeparator = System.getProperty("line.separator");
                try
                {
                    while ((thisLine = file.readLine()) != null)
                    {
                        // readLine strips the original line endings, and each line, including the
                        // last, is followed by the platform separator. For example, two lines a
                        // and b become a, separator, b, separator.
                        stringBuffer.append(thisLine).append(lineSeparator);
                    }
                }
                catch (IOException ioe)
                {
                    // a read error ends the input; what was read so far is sent
                }

                // An empty file, or one whose first read fails, sends nothing.
                if (stringBuffer.length() > 0)
                {
                    sendData(stringBuffer.toString());
                }
            }
            catch (Exception e1)
            {
                // Failing to open the file lands here and is ignored without any message.
                ;
            }
        }
    }

    private void sendData(final String stringBuffer)
    {
        // Sending runs on its own thread, so actionPerformed returns without waiting for the
        // transmission.
        Thread t = new Thread()
        {
            public void run()
            {
                sendClipDataToServer(stringBuffer);
            }
        };
        t.start();
    }

    private void sendClipDataToServer(String stringBuffer)
    {
        new TransmitTextData(controller).sendData(stringBuffer);
    }

    public class FileFilterTXT extends FileFilter
    {

        //Accept all directories and all txt or text files
        public boolean accept(File f)
        {
            // The suffix match is case-sensitive, so NOTES.TXT is not listed; directories stay
            // visible so the user can navigate.
            String fName = f.getName();
            if (f.isDirectory() || fName.endsWith(".txt") || fName.endsWith(".text"))
                return true;

            return false;
        }

        //The description of this filter
        public String getDescription()
        {
            return new String(AppResourceManager.get("Paste_Text_File_Browse_Desc"));
        }
    }
}

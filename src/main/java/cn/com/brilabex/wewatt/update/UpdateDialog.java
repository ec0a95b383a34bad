/*
 * Shows an update prompt built from the fragment's argument Bundle and, when the user confirms,
 * starts DownloadService with the update URL. onCreateDialog inflates the layout, fills the two
 * text views from the arguments and wires both buttons. goToDownload reads the URL again from the
 * same Bundle. Arguments must be set before the fragment is shown, because both methods call
 * getArguments() and dereference the result.
 */
package cn.com.brilabex.wewatt.update;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.brilabex.wewatt.R;

public class UpdateDialog extends DialogFragment
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // A plain Dialog with a custom style is used instead of an AlertDialog, so the inflated
        // layout supplies the text and both buttons.
        final Dialog dialog = new Dialog(getActivity(), R.style.custom_update_dialog);
        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_update, null, false);

        TextView apkInfoView = (TextView)view.findViewById(R.id.ApkInfo);
        TextView updateInfoView = (TextView)view.findViewById(R.id.UpdateInfo);
        Button okBtn = (Button)view.findViewById(R.id.OKButton);
        Button cancelBtn = (Button)view.findViewById(R.id.CancelButton);

        String updateUrl = getArguments().getString("updateUrl");
        String versionName = getArguments().getString("versionName");
        // The size is read under the key appSize, so the caller must store it under that exact
        // key.
        String apkSize = getArguments().getString("appSize");
        String updateMessage = getArguments().getString("updateMessage");

        // A versionName of 1.2 shows as v1.2 on the first line, with the size string on the
        // second.
        String apkInfo  = String.format("最新版本: v%s\n新版本大小: %s", versionName, apkSize);
        apkInfoView.setText(apkInfo);

        String updateContent = String.format("更新内容:\n%s", updateMessage);
        updateInfoView.setText(updateContent);

        okBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The download runs in a separately started service, so dismissing the dialog
                // right afterwards does not stop it.
                goToDownload();
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);

        return dialog;
    }

    private void goToDownload()
    {
        // The application context is used to build the explicit service intent, and the service
        // receives only the URL extra.
        Intent intent = new Intent(getActivity().getApplicationContext(), DownloadService.class);
        intent.putExtra("updateUrl", getArguments().getString("updateUrl"));
        getActivity().startService(intent);
    }
}

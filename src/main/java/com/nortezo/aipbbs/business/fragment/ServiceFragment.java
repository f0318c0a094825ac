/*
 * Shows a service screen with two rows, each of which dials its own fixed phone number after the
 * user confirms. onCreateView inflates the layout and initUI binds both rows' clicks to takePhone.
 * takePhone shows a confirmation dialog; on confirm it checks the CALL_PHONE permission and either
 * requests it or starts a direct call intent.
 */
package com.nortezo.aipbbs.business.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nortezo.aipbbs.business.R;

public class ServiceFragment extends Fragment {
    private View view;
    private LayoutInflater inflater;
    private RelativeLayout relative_callphone, relative_tousuphone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        view = inflater.inflate(R.layout.fragment_, container, false);
        initUI();
        return view;
    }

    /**
     * Must run after view is inflated, since both rows are looked up on it.
     */
    private void initUI() {
        relative_callphone = (RelativeLayout) view.findViewById(R.id.relative_service_callphone);
        relative_tousuphone = (RelativeLayout) view.findViewById(R.id.relative_service_tousuphone);

        relative_callphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row passes its own fixed number to takePhone.
                takePhone("4000000000");
            }
        });
        relative_tousuphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhone("020000000000");
            }
        });
    }

    /**
     * Asks for confirmation, then dials the number (requesting CALL_PHONE if not granted).
     */
    private void takePhone(final String tel) {
        // An empty number returns without showing the dialog.
        if (tel.isEmpty()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle("拨号请求")
                .setMessage("是否拨打该号码")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL places the call directly rather than opening the dialer,
                        // which is why CALL_PHONE is checked first.
                        Intent phone = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + tel));
                        // When the permission is missing it is requested with request code 3 and
                        // this method returns without calling, so the user has to confirm again
                        // after granting.
                        if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(getActivity(),
                                    new String[]{android.Manifest.permission.CALL_PHONE},
                                    3);
                            return;
                        }
                        startActivity(phone);
                    }
                }).setNegativeButton("取消", null);
        builder.show();
    }
}

/*
 * Shows the outcome of a verification. The argument "code" must be set in the fragment's arguments
 * before it is created. "200" shows the success image and text, and any other string shows the
 * sorry image with that string itself as the message.
 */
package com.nortezo.aipbbs.business.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortezo.aipbbs.business.R;

/**
 * 核销结果：参数 "code" 为 "200" 表示成功，否则为服务器返回的错误信息
 */
public class VerifyResultFragment extends Fragment {

    private View view;
    private ImageView img_verify_result;
    private TextView tv_verify_result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_verify_result, container, false);
        img_verify_result = (ImageView) view.findViewById(R.id.img_verify_result);
        tv_verify_result = (TextView) view.findViewById(R.id.tv_verify_result);
        initData();
        return view;
    }

    private void initData() {
        // Requires arguments with a non-null "code"; without them this line fails before anything
        // is shown.
        String code = getArguments().getString("code");
        Log.e("核销结果", "code=" + code);
        if (code.equals("200")) {
            img_verify_result.setImageResource(R.drawable.verify_success);
            tv_verify_result.setText("核销成功");
        } else {
            img_verify_result.setImageResource(R.drawable.verify_sorry);
            // Here the argument is shown directly, so callers pass the server's error message
            // rather than a numeric code.
            tv_verify_result.setText(code);
        }
    }
}

// Stand-in for the speech cloud SDK's listening dialog (com.iflytek.cloud.ui): a text field
// (android.R.id.edit) and a button (android.R.id.button1) stand in for the microphone. The words typed
// come back as one final dictation result in the cloud's JSON; no words give error 10118.
package com.iflytek.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecognizerDialog extends Dialog {
    private RecognizerDialogListener mListener;
    private EditText mWords;

    public RecognizerDialog(Context context, InitListener listener) {
        // The InitListener is ignored and onInit never comes, unlike the real SDK.
        super(context);
    }

    public void setListener(RecognizerDialogListener listener) {
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        mWords = new EditText(getContext());
        mWords.setId(android.R.id.edit);
        Button done = new Button(getContext());
        done.setId(android.R.id.button1);
        done.setText("说完了");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                heard(mWords.getText().toString().trim());
            }
        });
        layout.addView(mWords);
        layout.addView(done);
        setContentView(layout);
    }

    private void heard(String words) {
        mWords.setText("");
        dismiss();
        if (words.isEmpty()) {
            mListener.onError(new SpeechError(10118));
            return;
        }
        try {
            JSONArray ws = new JSONArray();
            for (String word : words.split("\\s+")) {
                ws.put(new JSONObject().put("cw", new JSONArray().put(new JSONObject().put("w", word))));
            }
            mListener.onResult(new RecognizerResult(new JSONObject().put("sn", 1).put("ls", true).put("ws", ws).toString()), true);
        } catch (JSONException e) {
            mListener.onError(new SpeechError(10118));
        }
    }
}

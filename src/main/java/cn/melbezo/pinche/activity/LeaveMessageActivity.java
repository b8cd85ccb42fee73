/*
 * Edits a note for the car owner, capped at 50 characters, and hands it back to the caller.
 * mLeaveMessage is the shared state: a TextWatcher keeps it in step with the field and keeps a
 * counter up to date. Four tag rows append fixed phrases to it and write it back, and the
 * title-bar button returns it. The field is pre-filled from the starting intent's "message" extra.
 * A non-empty note is returned under result code 100.
 */
package cn.melbezo.pinche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.melbezo.pinche.R;
import cn.melbezo.pinche.base.BaseActivity;

public class LeaveMessageActivity extends BaseActivity implements View.OnClickListener {
    public EditText mLeaveMessageText;
    private TextView mMessageNumText;
    /**
     * Mirror of the field's text. It starts as "" so a tag tapped before any typing appends to an
     * empty string.
     */
    private String mLeaveMessage = "";
    /**
     * Result intent, created in onCreate. Further down in onCreate, a local variable of the same
     * name holds the starting intent instead.
     */
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setView(R.layout.activity_leave_message);
        intent = new Intent();
        getTextTitle().setText("给车主留言");

        btnRight.setText("   完成   ");
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setBackgroundResource(R.drawable.btn_finish_bg);
        btnRight.setTextColor(getResources().getColorStateList(R.drawable.btn_finish_textcolor));

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty note finishes without calling setResult, so the caller sees Android's
                // default result of RESULT_CANCELED and no "message" extra.
                if (!TextUtils.isEmpty(mLeaveMessage)) {
                    intent.putExtra("message", mLeaveMessage);
                    // The caller has to test for 100, not RESULT_OK, to read the note.
                    setResult(100, intent);
                    Toast.makeText(LeaveMessageActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    finish();
                }

            }
        });

        mMessageNumText = (TextView) findViewById(R.id.tv_message_num);
        mLeaveMessageText = (EditText) findViewById(R.id.ccl_leave_message);

        mLeaveMessageText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                mLeaveMessage = s.toString();
                // Text over 50 characters is cut back to 50 and written into the field, with the
                // cursor at its end. setText fires this callback again with exactly 50
                // characters, which is not cut, so the loop stops after one round.
                if (mLeaveMessage.length() > 50) {
                    mLeaveMessage = mLeaveMessage.substring(0, 50);
                    mLeaveMessageText.setText(mLeaveMessage);
                    mLeaveMessageText.setSelection(mLeaveMessage.length());
                }

                // Runs after mLeaveMessage has its final value for this change, so the counter
                // reflects any cut.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mLeaveMessage != null) {
                            // Keeps the counter in step, e.g. "50/50" after a cut.
                            mMessageNumText.setText(mLeaveMessage.length() + "/" + 50);
                        } else
                            mMessageNumText.setText("0/" + 50);

                    }
                });

            }


            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The watcher is attached first, so this pre-filled text also updates mLeaveMessage and
        // the counter. The cursor goes to its end.
        Intent intent = getIntent();
        if (intent != null) {
            String message = intent.getStringExtra("message");
            // The watcher is attached above, so this text also reaches mLeaveMessage. A missing
            // extra gives null, which the field shows as empty.
            mLeaveMessageText.setText(message);
            mLeaveMessageText.setSelection(mLeaveMessageText.length());
        }
    }

    protected void initView() {
        super.initView();
        findViewById(R.id.ll_disabled).setOnClickListener(this);
        findViewById(R.id.ll_address).setOnClickListener(this);
        findViewById(R.id.ll_time).setOnClickListener(this);
        findViewById(R.id.ll_pregnant).setOnClickListener(this);
    }

    /**
     * Each tag appends its phrase and writes the whole string back. setText runs the watcher at
     * once, so mLeaveMessage is already cut to 50 when setSelection reads its length. For example,
     * 45 characters plus the 9-character address phrase gives 54, which is cut to 50: only the
     * phrase's first 5 characters remain, and the cursor goes to 50, inside the field's bounds.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_address:
                //方便见面的地点
                mLeaveMessage += "方便见面的地点是:";
                mLeaveMessageText.setText(mLeaveMessage);
                mLeaveMessageText.setSelection(mLeaveMessage.length());
                break;

            case R.id.ll_time:
                //合适的时间
                mLeaveMessage += "合适的见面时间是:";
                mLeaveMessageText.setText(mLeaveMessage);
                mLeaveMessageText.setSelection(mLeaveMessage.length());


                break;

            case R.id.ll_pregnant:
                //准妈妈标签
                mLeaveMessage += "我是一名准妈妈";
                mLeaveMessageText.setText(mLeaveMessage);
                mLeaveMessageText.setSelection(mLeaveMessage.length());
                break;

            case R.id.ll_disabled:
                //行动不便标签
                mLeaveMessage += "我行动不太方便";
                mLeaveMessageText.setText(mLeaveMessage);
                mLeaveMessageText.setSelection(mLeaveMessage.length());


                break;
            default:
                break;
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }
}

/*
 * Shows a server-fetched image code for a phone number and collects a four-character answer, one
 * character per field. initView finds the views, clears the fields, binds a text watcher to each
 * field, schedules the soft keyboard and loads the image. Every change to any field runs
 * submitCode, which moves focus to the first empty field and, once all four hold text, sends the
 * joined code to the listener and dismisses. A DEL press, caught at dialog level, steps focus
 * back. The phone number must be set before the view is built, or loadImageCode dismisses the
 * dialog at once.
 */
package com.peltavan.loan.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.elroza.andlib.x.utils.Toaster;
import com.elroza.andlib.x.widgets.BaseFragmentDialog;
import com.peltavan.loan.base.lib.utis.Base64Utils;
import com.peltavan.loan.common.R;
import com.peltavan.loan.common.model.LoginModel;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ImageCodeDialog extends BaseFragmentDialog {
    private ImageView codeImageView;
    private EditText codeInputOne;
    private EditText codeInputTwo;
    private EditText codeInputThree;
    private EditText codeInputFour;

    /**
     * Created on the first loadImageCode and then reused for later refreshes.
     */
    private LoginModel loginModel;
    /**
     * Holds the latest image request; it is disposed on cancel and on dismiss.
     */
    private Disposable requestDisposable;
    private String phoneNumber;

    private OnImageCodeInputSuccessListener inputSuccessListener;
    private InputMethodManager inputMethodManager;

    /**
     * Runs on every text change in any field, including clears. The first empty field gets focus
     * and the method stops, which is what moves the cursor forward as the user types. For example,
     * typing "7" into field one finds field two empty and focuses it. Only when all four are
     * non-empty, e.g. "a","b","c","d", is the code "abcd" built.
     */
    private synchronized void submitCode() {
        String code1 = codeInputOne.getText().toString().trim();
        String code2 = codeInputTwo.getText().toString().trim();
        String code3 = codeInputThree.getText().toString().trim();
        String code4 = codeInputFour.getText().toString().trim();

        if (TextUtils.isEmpty(code1)) {
            codeInputOne.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(code2)) {
            codeInputTwo.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(code3)) {
            codeInputThree.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(code4)) {
            codeInputFour.requestFocus();
            return;
        }
        final String code = code1 + code2 + code3 + code4;

        // The listener and dismiss run 100 ms later on the UI thread through the view's handler.
        // The dismiss leads to onDismiss, which empties the fields.
        codeInputFour.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inputSuccessListener != null) {
                    inputSuccessListener.onSuccess(code);
                }
                dismiss();
            }
        }, 100);
    }

    /**
     * Clears the focused field and the one before it, moving focus back. With two characters
     * typed, focus sits on empty field three, so one DEL clears three and then two, leaving focus
     * on field two. Each setText also runs submitCode, which refocuses the first empty field, so
     * focus ends on the field just cleared.
     */
    private synchronized void deleteLastInput() {
        if (codeInputFour.hasFocus()) {
            codeInputFour.setText("");
            codeInputThree.requestFocus();
            codeInputThree.setText("");
        } else if (codeInputThree.hasFocus()) {
            codeInputThree.setText("");
            codeInputTwo.requestFocus();
            codeInputTwo.setText("");
        } else if (codeInputTwo.hasFocus()) {
            codeInputTwo.setText("");
            codeInputOne.requestFocus();
            codeInputOne.setText("");
        } else if (codeInputOne.hasFocus()) {
            // Field one is cleared only if it holds text, so an empty field one gets no extra
            // change event.
            if (!TextUtils.isEmpty(codeInputOne.getText().toString().trim())) {
                codeInputOne.setText("");
            }
        } else {
            // With no field focused, everything is cleared and focus returns to field one.
            clearAllInputs();
        }
    }

    /**
     * Each setText here also fires the watchers once they are bound; the final requestFocus leaves
     * the cursor on field one whatever order submitCode produced.
     */
    private void clearAllInputs() {
        codeInputFour.setText("");
        codeInputThree.setText("");
        codeInputTwo.setText("");
        codeInputOne.setText("");
        codeInputOne.requestFocus();
    }

    /**
     * Looks up the input method service once; if that throws, the field stays null, and the caller
     * checks for null before using it.
     */
    private void initInputMethodManager() {
        try {
            if (inputMethodManager == null) {
                inputMethodManager = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The four watchers are alike: each calls submitCode from onTextChanged, so typing and
     * clearing both re-check the whole code.
     */
    private void bindTextWatchers() {
        codeInputOne.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                submitCode();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        codeInputTwo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                submitCode();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        codeInputThree.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                submitCode();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        codeInputFour.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                submitCode();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }

    /**
     * Empties the fields so a dialog that is shown again starts blank.
     */
    private void resetInputs() {
        codeInputOne.setText("");
        codeInputTwo.setText("");
        codeInputThree.setText("");
        codeInputFour.setText("");
        codeInputOne.requestFocus();
    }

    /**
     * Disposing the pending image request stops a late result from reaching views after the dialog
     * is gone.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }

        resetInputs();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_dialog_image_code;
    }

    /**
     * The string from fetchImageCode is base64 image data, decoded to a bitmap by Base64Utils.
     */
    private void showCodeImage(String base64Image) {
        codeImageView.setImageBitmap(Base64Utils.base64ToBitmap(base64Image));
    }

    @Override
    protected void initView(View view) {
        codeImageView = view.findViewById(R.id.iv_dialog_image_code);
        // Refresh fetches a new image for the phone number already stored.
        view.findViewById(R.id.tv_dialog_image_code_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadImageCode(phoneNumber);
            }
        });
        view.findViewById(R.id.iv_dialog_image_code_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        codeInputOne = view.findViewById(R.id.edt_dialog_image_code_one);
        codeInputTwo = view.findViewById(R.id.edt_dialog_image_code_two);
        codeInputThree = view.findViewById(R.id.edt_dialog_image_code_three);
        codeInputFour = view.findViewById(R.id.edt_dialog_image_code_four);
        // The fields are cleared before the watchers are bound, so this first clear does not run
        // submitCode.
        clearAllInputs();
        bindTextWatchers();


        // Back or an outside touch cancels; the request is disposed here, and again in onDismiss
        // if still live.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (requestDisposable != null && !requestDisposable.isDisposed()) {
                    requestDisposable.dispose();
                }
            }
        });

        // The keyboard is requested 200 ms later, and the input manager is looked up then.
        codeInputOne.postDelayed(new Runnable() {
            @Override
            public void run() {
                initInputMethodManager();
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(codeInputOne, 0);
                }
            }
        }, 200);
        // Uses the number set through setPhone; if none was set, the dialog dismisses itself.
        loadImageCode(phoneNumber);
        // Only the DEL press (ACTION_DOWN) runs deleteLastInput(). Returning true keeps the key
        // from reaching the focused field.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    deleteLastInput();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Stores the number first, so a later refresh reuses it. An empty number dismisses the dialog
     * instead of making a request.
     */
    public void loadImageCode(String phoneStr) {
        this.phoneNumber = phoneStr;

        if (TextUtils.isEmpty(phoneNumber)) {
            dismiss();
            return;
        }

        if (loginModel == null) {
            loginModel = new LoginModel();
        }

        // Each call replaces requestDisposable with the new request, so only the latest one is
        // tracked for disposal.
        requestDisposable = loginModel.fetchImageCode(phoneStr)
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        showCodeImage(s);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed fetch shows only the error's message as a short toast; the
                        // current image stays as it was.
                        Toaster.showShortToast(throwable.getMessage());
                    }
                });

    }

    /**
     * Only stores the number; the fetch happens when the view is built or when loadImageCode is
     * called.
     */
    public void setPhone(String phone) {
        this.phoneNumber = phone;
    }

    public void setOnInputSuccessListener(OnImageCodeInputSuccessListener listener) {
        this.inputSuccessListener = listener;
    }

    /**
     * Receives the four field values joined in order, field one first.
     */
    public interface OnImageCodeInputSuccessListener {
        void onSuccess(String inputCode);
    }
}

/*
 * Builds a styled dialog with a title, a text or custom message area and up to two buttons. The
 * nested Builder collects settings through chained setters; createDialog then inflates or reuses a
 * content view and finds its child views by id. It wires any buttons it finds to one
 * DialogInterface.OnClickListener, which receives LEFT_BUTTON or RIGHT_BUTTON, and applies
 * visibility, background and color rules. The dialog keeps the message text and a flag that
 * decides whether the back key closes it; showCanceledOnTouchOutside sets that flag after showing.
 */
package com.melmera.speed.management.utils.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmera.speed.management.R;

public class YunBaseDialog extends Dialog {


    public YunBaseDialog(Context context) {
        super(context);
    }

    public YunBaseDialog(Context context, int theme) {
        super(context, theme);
    }

    private CharSequence message;

    /**
     * Precondition: a non-null message must have been set, because toString is called directly;
     * createDialog copies the Builder's content here, and that stays null if the Builder's
     * setMessage was never called.
     */
    public String getMessage() {
        return message.toString();
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public interface AfterToDo {
        void after(String s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window resizes when the soft keyboard opens, and the keyboard starts hidden when the
        // dialog appears.
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    /**
     * Controls only the back key; touch-outside cancelling is set separately through
     * setCanceledOnTouchOutside. It starts true and is changed only by showCanceledOnTouchOutside.
     */
    private boolean canTouchDismiss = true;

    @Override
    public void onBackPressed() {
        // When the flag is false, the back key is swallowed and the dialog stays open.
        if (canTouchDismiss) {
            super.onBackPressed();
        }
    }

    @Override
    public void show() {
        super.show();
        // Every show re-enables touch-outside cancelling, undoing any earlier
        // setCanceledOnTouchOutside(false).
        setCanceledOnTouchOutside(true);
    }

    /**
     * The order matters: show() forces outside-touch cancel on, so the requested value is applied
     * after it. A later plain show() turns outside touches back on but keeps canTouchDismiss as
     * last set.
     */
    public void showCanceledOnTouchOutside(boolean cancel) {
        show();
        canTouchDismiss = cancel;
        setCanceledOnTouchOutside(cancel);
    }


    public static class Builder {
        private boolean haveTitle;
        private Context context;
        private String title;
        private TextView mTexViewTitle;
        private CharSequence content;
        private int layoutId;
        protected DialogInterface.OnClickListener onClickListener;
        private int dialogWidth = 303;
        private int dialogHeight = 303;
        private boolean isPad = false;
        public enum DialogType {
            TYPE_NORMAL,
            TYPE_EMPHALISE
        }

        /**
         * Passed as the which argument so a single listener can tell the buttons apart; the left
         * button reports BUTTON_NEGATIVE and the right one BUTTON_POSITIVE.
         */
        public static final int LEFT_BUTTON = DialogInterface.BUTTON_NEGATIVE;

        public static final int RIGHT_BUTTON = DialogInterface.BUTTON_POSITIVE;

        private String rightButtonText;
        private String leftButtonText;
        private int rightColorId;
        private int leftColorId;
        private View messageView;
        private Button mButtonLeft;
        private Button mButtonRight;
        private LinearLayout mLayoutContent;
        private int titleColor;
        private int titleBgColor;
        private View mViewLine;
        private LinearLayout mLayoutMessage;
        /**
         * The default style colors the right button's text with the emphasis color unless
         * setButtonType changes it.
         */
        private DialogType type = DialogType.TYPE_EMPHALISE;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder isPad(boolean ispad) {
            this.isPad = ispad;
            return this;
        }

        @SuppressLint("Override")
        public YunBaseDialog create() {
            return createDialog();
        }

        public YunBaseDialog createNewDialog() {
            return createDialog();
        }

        @Nullable
        private YunBaseDialog createDialog() {
            // Returns null when the Builder has no context, so callers must check the result.
            if (context == null) {
                return null;
            }
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final YunBaseDialog dialog = new YunBaseDialog(context, R.style.Dialog);
            dialog.setMessage(content);
            // use the custom view, else the given layout, else the default two-button layout
            if (mView == null && layoutId != 0) {
                mView = inflater.inflate(layoutId, null);
            } else if (mView == null) {
                mView = inflater.inflate(R.layout.dialog_base_two_button, null);
            } else if (mView.getParent() != null) {
                // a view kept from an earlier create still sits in that dialog's window
                ((ViewGroup) mView.getParent()).removeView(mView);
            }
            // The view is attached before the id lookups and attached again at the end of the
            // method.
            dialog.setContentView(mView);
            // A custom layout may lack any of these ids. Buttons are null-checked below, but when
            // haveTitle is true, tv_title and ll_content must exist. The divider view_line must
            // exist whenever a button does.
            mButtonLeft = (Button) mView.findViewById(R.id.but_left);
            mButtonRight = (Button) mView.findViewById(R.id.but_right);
            mTexViewTitle = (TextView) mView.findViewById(R.id.tv_title);
            mLayoutContent = (LinearLayout) mView.findViewById(R.id.ll_content);
            mViewLine = mView.findViewById(R.id.view_line);
            mLayoutMessage = (LinearLayout) mView.findViewById(R.id.ll_message);

            // The listeners capture this dialog. Since mView is reused, a later create rebinds
            // both buttons to the newer dialog.
            setOnLeftListener(dialog);
            if (mButtonRight != null) {
                mButtonRight.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog, RIGHT_BUTTON);
                        }
                    }

                });
            }

            if (haveTitle){
                // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices keep
                // the layout's own background.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mLayoutContent.setBackground(ContextCompat.getDrawable(context,R.drawable.shape_bg_common_dialog_content));
                }
                mTexViewTitle.setVisibility(View.VISIBLE);
            } else {
                // Without a title, the content background is swapped only when the layout has a
                // tv_title view.
                if (mTexViewTitle != null){
                    mTexViewTitle.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        mLayoutContent.setBackground(ContextCompat.getDrawable(context,R.drawable.shape_bg_common_dialog_content_notitle));
                    }
                }
            }

            // set the dialog title
            if (!TextUtils.isEmpty(title)) {
                // An empty title leaves the layout's text in place; with haveTitle false, the view
                // is hidden anyway.
                mTexViewTitle.setText(title);
            }
            // a custom message view replaces the text content
            if (messageView != null) {
                // The message view is appended to ll_message, and tv_content must still exist so
                // it can be hidden. A message view shown by an earlier create leaves that layout first.
                if (messageView.getParent() != null) {
                    ((ViewGroup) messageView.getParent()).removeView(messageView);
                }
                mLayoutMessage.addView(messageView);
                TextView contentView = (TextView) mView.findViewById(R.id.tv_content);
                contentView.setVisibility(View.GONE);
            } else if (content != null) {
                TextView contentText = (TextView) mView.findViewById(R.id.tv_content);
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(content);
            }

            // Button layout example: left "Cancel" and right null leads to a visible left button,
            // a hidden divider and a hidden right button. The left button then takes the
            // full-width selector background. With both texts set, both buttons and the divider
            // show.
            if (!TextUtils.isEmpty(leftButtonText) && mButtonLeft != null) {
                mButtonLeft.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(rightButtonText)) {
                    mViewLine.setVisibility(View.GONE);
                } else {
                    mViewLine.setVisibility(View.VISIBLE);
                }
                mButtonLeft.setText(leftButtonText);
            } else if (mButtonLeft != null) {
                mButtonLeft.setVisibility(View.GONE);
                mViewLine.setVisibility(View.GONE);
                // A lone right button gets the full-width selector background in place of its
                // split-style one.
                if (rightButtonText != null && mButtonRight != null) {
                    mButtonRight.setBackgroundResource(R.drawable.selector_click_dialog);
                }
            }
            if (mButtonRight != null) {
                // The type only picks a default text color; a non-zero rightColorId applied later
                // overrides it.
                if (type == DialogType.TYPE_NORMAL) {
                    mButtonRight.setTextColor(Color.parseColor("#FF333333"));
                } else if (type == DialogType.TYPE_EMPHALISE) {
                    mButtonRight.setTextColor(Color.parseColor("#FFF8B600"));
                }
            }
            // The right button is tested for null, not emptiness. An empty string still shows the
            // right button with blank text, while an empty left text hides the left button.
            if (rightButtonText != null && mButtonRight != null) {
                mButtonRight.setText(rightButtonText);
                mButtonRight.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(leftButtonText)) {
                    mViewLine.setVisibility(View.GONE);
                } else {
                    mViewLine.setVisibility(View.VISIBLE);
                }
            } else if (mButtonRight != null) {
                mButtonRight.setVisibility(View.GONE);
                mViewLine.setVisibility(View.GONE);
                if (mButtonLeft != null && mButtonLeft != null) {
                    mButtonLeft.setBackgroundResource(R.drawable.selector_click_dialog);
                }

            }
            // Button colors are color resource ids resolved through ContextCompat.getColor; 0
            // means unset and leaves the current color.
            if (leftColorId != 0 && mButtonLeft != null) {

                mButtonLeft.setTextColor(ContextCompat.getColor(context,leftColorId));
            }
            if (rightColorId != 0 && mButtonRight != null) {
                mButtonRight.setTextColor(ContextCompat.getColor(context,rightColorId));
            }
            // The title background must be a GradientDrawable for this cast. titleBgColor is a raw
            // color int, and 0 selects the fixed default.
            if (haveTitle){
                if (titleBgColor != 0) {
                    ((GradientDrawable)mTexViewTitle.getBackground()).setColor(titleBgColor);
                } else {
                    ((GradientDrawable)mTexViewTitle.getBackground()).setColor(Color.parseColor("#F5F5F5"));

                }
                // Unlike the button colors, titleColor is a raw color int rather than a resource
                // id.
                if (titleColor != 0) {
                    mTexViewTitle.setTextColor(titleColor);
                }
            }
            dialog.setContentView(mView);
            return dialog;
        }

        /**
         * Does nothing when the layout has no but_left view.
         */
        private void setOnLeftListener(final YunBaseDialog dialog) {
            if (mButtonLeft != null) {
                mButtonLeft.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog, LEFT_BUTTON);
                        }
                    }
                });
            }

        }


        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(CharSequence content) {
            // Ignored when a message view is also set, because the message view takes precedence
            // in createDialog.
            this.content = content;
            return this;
        }

        /**
         * Set the left button text
         */
        public Builder setLeftButtonText(String text) {
            this.leftButtonText = text;
            return this;
        }

        public Builder setRightButtonText(String text) {
            this.rightButtonText = text;
            return this;
        }

        public Builder setLayoutWH(int width, int height) {
            this.dialogWidth = width;
            this.dialogHeight = height;
            return this;
        }

        public Builder setRightButtonColor(int rightColorId) {
            this.rightColorId = rightColorId;
            return this;
        }

        public Builder setLeftButtonColor(int leftColorId) {
            this.leftColorId = leftColorId;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setLayoutID(int layoutId) {
            // Clearing mView makes the next create inflate this layout instead of reusing a view
            // from an earlier create or setView.
            this.layoutId = layoutId;
            this.mView = null;
            return this;
        }

        public Builder setOnClickListener(DialogInterface.OnClickListener clickListener) {
            this.onClickListener = clickListener;
            return this;
        }

        public Builder setMessageView(View messageView) {
            // The view is appended to ll_message, which the layout must contain, and tv_content is
            // hidden.
            this.messageView = messageView;
            return this;
        }

        private View mView;

        public Builder setView(View view) {
            // The view is used as given, and its child ids are looked up inside it. A later
            // setLayoutID discards it.
            this.mView = view;
            return this;
        }

        public Builder haveTitle(boolean haveTitle) {
            // Picks the content background, shows tv_title and enables the title coloring.
            this.haveTitle = haveTitle;
            return this;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder setTitleBgColor(int color) {
            this.titleBgColor = color;
            return this;
        }
        public Builder setButtonType(DialogType type) {
            // Only affects the right button's default text color.
            this.type = type;
            return this;
        }

    }
}

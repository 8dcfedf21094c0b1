/*
 * Shows an icon and a message from the error_view layout. When an attribute set is given they come
 * from the errorIcon and errorText XML attributes; otherwise they are the logo drawable and an
 * empty string. Both setters can be called again later to change either part.
 */
package com.zenrarix.mirtday.leddzapen.fzrq.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrarix.mirtday.leddzapen.fzrq.R;

public class ErrorView extends ConstraintLayout {

    private ImageView iconImageView;
    private TextView errorTextView;

    public ErrorView(Context context) {
        super(context);
        init(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs);
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        // 加载布局
        inflate(context, R.layout.error_view, this);

        this.iconImageView = this.findViewById(R.id.icon_image_view);
        this.errorTextView = this.findViewById(R.id.error_text_view);

        if (attrs != null) {
            // 从 XML 读取自定义属性
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ErrorView, 0, 0);
            // The icon falls back to the logo when unset.
            setIconImage(a.getResourceId(R.styleable.ErrorView_errorIcon, R.drawable.logo));
            // getString yields null when errorText is unset, which leaves the text view empty.
            setErrorText(a.getString(R.styleable.ErrorView_errorText));
            // The TypedArray must not be read after recycle, so both values are taken before it.
            a.recycle();
        } else {
            // 默认数值
            setIconImage(R.drawable.logo);
            setErrorText("");
        }
    }

    public void setIconImage(int resId)
    {
        // Both setters do nothing if the layout lacked the matching id and findViewById returned
        // null.
        if (this.iconImageView != null) {
            this.iconImageView.setImageResource(resId);
        }
    }

    public void setErrorText(String text)
    {
        if (this.errorTextView != null) {
            this.errorTextView.setText(text);
        }
    }
}

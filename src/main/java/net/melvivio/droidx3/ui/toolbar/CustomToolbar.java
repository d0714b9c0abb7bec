/*
 * A toolbar view that inflates its own child layout and shows either a text title or an image
 * title, plus an optional action button. Every constructor ends in initViews, which inflates the
 * layout into this toolbar once and caches the three child views. The public setters only change
 * the content and visibility of those cached views, so they need each lookup to have found its
 * view.
 */
package net.melvivio.droidx3.ui.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.melvivio.d3o.co.ResourceNameResolver;
import net.melvivio.droidx3.model.AppWebClients;

public class CustomToolbar extends Toolbar {

    // UI Components
    private TextView titleText;
    private ImageView titleImage;
    private ImageView actionButton;

    /**
     * Both shorter constructors delegate down to the three-argument one, so initViews runs once
     * whichever constructor is used.
     */
    public CustomToolbar(@NonNull Context context) {
        this(context, null);
    }

    public CustomToolbar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomToolbar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    // Inflates the toolbar layout and looks up its child views by resource name.
    private void initViews(Context context) {
        LayoutInflater.from(context)
                .inflate(getResources().getIdentifier(ResourceNameResolver.resolve(""), AppWebClients.xorDecode(""), context.getPackageName()), this, true);
        titleText = findViewById(getResources().getIdentifier(ResourceNameResolver.resolve(""), AppWebClients.xorDecode(""), context.getPackageName()));
        titleImage = findViewById(getResources().getIdentifier(ResourceNameResolver.resolve(""), AppWebClients.xorDecode(""), context.getPackageName()));
        actionButton = findViewById(getResources().getIdentifier(ResourceNameResolver.resolve(""), AppWebClients.xorDecode(""), context.getPackageName()));
    }

    /**
     * Changes only the text and not its visibility, so after setToolbarWithImage the new title
     * stays hidden until setToolbarWithText runs.
     */
    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setToolbarWithText(String title, @DrawableRes int buttonIconRes, View.OnClickListener buttonClickListener) {
        titleText.setText(title);
        titleText.setVisibility(VISIBLE);
        titleImage.setVisibility(GONE);
        setupButton(buttonIconRes, buttonClickListener);
    }

    /**
     * After either this or setToolbarWithText, exactly one of the title text and title image is
     * VISIBLE and the other is GONE.
     */
    public void setToolbarWithImage(int titleIconRes, @DrawableRes int buttonIconRes, View.OnClickListener buttonClickListener) {
        titleImage.setImageResource(titleIconRes);
        titleText.setVisibility(GONE);
        titleImage.setVisibility(VISIBLE);
        setupButton(buttonIconRes, buttonClickListener);
    }

    private void setupButton(@DrawableRes int buttonIconRes, View.OnClickListener buttonClickListener) {
        // A zero icon id means no button: it is hidden, and its earlier icon and listener stay in
        // place. For example, setToolbarWithText("Home", 0, l) hides the button and never attaches
        // l.
        if (buttonIconRes == 0) {
            actionButton.setVisibility(GONE);
        } else {
            actionButton.setVisibility(VISIBLE);
            actionButton.setImageResource(buttonIconRes);
            actionButton.setOnClickListener(buttonClickListener);
        }
    }

}

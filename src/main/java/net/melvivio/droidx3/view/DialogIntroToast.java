package net.melvivio.droidx3.view;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class DialogIntroToast extends Toast
{
	private View mView;

	@Override
	public void show()
	{
		super.setDuration(Toast.LENGTH_SHORT);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
		{
			super.setGravity(Gravity.CENTER, 0, 0);
		}
		super.setView(mView);
		super.show();
	}

	public DialogIntroToast(Context context, View view)
	{
		super(context);
		mView = view;
	}
}

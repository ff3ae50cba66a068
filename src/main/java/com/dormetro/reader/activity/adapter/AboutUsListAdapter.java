/*
 * Shows a list of developer entries where each row has two faces: the developer's name, or a
 * description panel. Tapping a row plays back_scale on it; when that ends, the visible face is
 * swapped, the item's scale flag is flipped, and front_scale plays. The flag lives on the
 * AppDeveloper item rather than on the row view. createConvertView builds and tags a holder once
 * per row view, and freshConvertView restores the right face from the flag whenever a recycled
 * view is rebound.
 */
package com.dormetro.reader.activity.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.libs.utils.LogUtil;
import com.dormetro.reader.R;
import com.dormetro.reader.base.BaseListAdapter;
import com.dormetro.reader.bean.AppDeveloper;

public class AboutUsListAdapter extends BaseListAdapter<AppDeveloper> {
    private Context ctx;

    public AboutUsListAdapter(Context context) {
        super(context);
        this.ctx = context;
    }

    @Override
    protected View createConvertView(int position, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        View contentView = View.inflate(ctx, R.layout.item_about_list, null);
        viewHolder.itemLL = (RelativeLayout) contentView.findViewById(R.id.about_item_root_ll);
        viewHolder.descRL = (RelativeLayout) contentView.findViewById(R.id.about_desc_rl);
        viewHolder.iconIV = (ImageView) contentView.findViewById(R.id.about_icon_iv);
        viewHolder.nameTV = (TextView) contentView.findViewById(R.id.about_name_tv);
        viewHolder.descTV = (TextView) contentView.findViewById(R.id.about_desc_tv);
        // The holder rides on the view's tag; freshConvertView casts getTag() back to ViewHolder,
        // so a view made without it would fail there.
        contentView.setTag(viewHolder);
        return contentView;
    }

    @SuppressLint("ResourceAsColor") @Override
    protected void freshConvertView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // Declared final so the click and animation listeners can capture it; isScale is read when
        // back_scale ends, not at tap time.
        final AppDeveloper developer = getItem(position);
        viewHolder.nameTV.setText(developer.getName());
        final RelativeLayout itemLL = viewHolder.itemLL;
        final RelativeLayout descRL = viewHolder.descRL;
        final TextView nameTV = viewHolder.nameTV;
        final TextView descTV = viewHolder.descTV;
        viewHolder.descTV.setText(developer.getDesc());
        // A reused row shows the face its developer's isScale records.
        nameTV.setVisibility(developer.isScale() ? View.INVISIBLE : View.VISIBLE);
        descRL.setVisibility(developer.isScale() ? View.VISIBLE : View.INVISIBLE);
        // A new listener is set on every bind, replacing the one left from whichever item the
        // recycled view showed before.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogUtil.i("AboutUsListAdapter", descTV.getText() + "");
                Animation anim = AnimationUtils.loadAnimation(
                        ctx, R.anim.back_scale);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Example: isScale false hides the name, shows the description and sets
                        // the flag true; a second tap finds true and reverses all three, so two
                        // taps return the row to its first face.
                        if (!developer.isScale()) {

                            nameTV.setVisibility(View.INVISIBLE);
                            descRL.setVisibility(View.VISIBLE);

                            developer.setScale(true);
                        } else {

                            nameTV.setVisibility(View.VISIBLE);
                            descRL.setVisibility(View.INVISIBLE);
                            developer.setScale(false);
                        }
                        // front_scale is started only after the swap, so it animates the newly
                        // shown face.
                        itemLL.startAnimation(AnimationUtils.loadAnimation(
                                ctx, R.anim.front_scale));
                    }
                });
                itemLL.startAnimation(anim);
            }
        };
        viewHolder.itemLL.setOnClickListener(onClickListener);
        // The drawable goes in as the icon view's background, not as its image content.
        viewHolder.iconIV.setBackgroundDrawable(developer.getDrawable());
    }

    static class ViewHolder {
        RelativeLayout itemLL;
        RelativeLayout descRL;
        LinearLayout nameItemLL;
        ImageView iconIV;
        TextView nameTV;
        TextView descTV;
    }

}

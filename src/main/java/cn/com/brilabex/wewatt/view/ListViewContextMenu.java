/*
 * Shows a focusable popup with three text buttons (delete, delete all and copy) for one list item.
 * Before showing the popup, the caller stores the item's view, parent, position and id with
 * setActionSender. A click on any button hands those stored values to the registered listener and
 * then dismisses the popup. The four-argument constructor, which the others chain to, inflates and
 * sizes the content before wiring the clicks.
 */
package cn.com.brilabex.wewatt.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.brilabex.wewatt.R;

public class ListViewContextMenu extends PopupWindow {

    private Context mContext = null;
    private AdapterView<?> mAnchorAdapterView = null;
    private View mAnchorView = null;
    private int mAnchorPosition = 0;
    /**
     * These keep the values from the last setActionSender call, so a click before any call reports
     * null views, position 0 and id 0.
     */
    private long mAnchorID = 0;

    private TextView mBtnDelete = null;
    private TextView mBtnDeleteAll = null;
    private TextView mBtnCopy = null;
    private OnContextMenuActionListener mOnContextMenuActionListener = null;

    public ListViewContextMenu(Context context) {
        this(context, null);
    }

    public ListViewContextMenu(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ListViewContextMenu(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public ListViewContextMenu(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        mContext = context;

        // Order matters: fillContentView assigns the button fields that setupListeners
        // dereferences, so swapping these calls would hit null fields.
        fillContentView();
        setupListeners();
    }

    @SuppressLint("InflateParams")
    private void fillContentView() {
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.notification_context_menu, null);
        // Measuring with UNSPECIFIED specs yields the layout's natural size, which becomes the
        // popup's fixed width and height just below.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        setContentView(contentView);
        setWidth(contentView.getMeasuredWidth());
        setHeight(contentView.getMeasuredHeight());
        setFocusable(true);
        // The empty BitmapDrawable has no bitmap to draw, so all visible styling comes from the
        // inflated layout.
        setBackgroundDrawable(new BitmapDrawable());

        mBtnDelete = (TextView) contentView.findViewById(R.id.TextViewDelete);
        mBtnDeleteAll = (TextView) contentView.findViewById(R.id.TextViewDeleteAll);
        mBtnCopy = (TextView) contentView.findViewById(R.id.TextViewCopy);
    }

    private void setupListeners() {
        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener registered, a click only dismisses the popup.
                if (mOnContextMenuActionListener != null)
                    mOnContextMenuActionListener.onDeleteAction(mAnchorView, mAnchorAdapterView, mAnchorPosition, mAnchorID);

                dismiss();
            }
        });

        mBtnDeleteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnContextMenuActionListener != null)
                    mOnContextMenuActionListener.onDeleteAllAction(mAnchorView, mAnchorAdapterView, mAnchorPosition, mAnchorID);

                dismiss();
            }
        });

        mBtnCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnContextMenuActionListener != null)
                    mOnContextMenuActionListener.onCopyAction(mAnchorView, mAnchorAdapterView, mAnchorPosition, mAnchorID);

                dismiss();
            }
        });
    }

    public final void setOnContextMenuActionListener(OnContextMenuActionListener listener) {
        mOnContextMenuActionListener = listener;
    }

    /**
     * The values persist across showings, so call this before each show or clicks will report the
     * previously chosen item.
     */
    public final void setActionSender(AdapterView<?> adapterView, View view, int position, long id) {
        mAnchorAdapterView = adapterView;
        mAnchorView = view;
        mAnchorPosition = position;
        mAnchorID = id;
    }

    /**
     * Each callback receives the anchor data recorded by setActionSender and runs before the popup
     * dismisses itself.
     */
    public interface OnContextMenuActionListener {
        void onDeleteAction(View anchorView, AdapterView<?> parent, int anchorPosition, long anchorID);

        void onDeleteAllAction(View anchorView, AdapterView<?> parent, int anchorPosition, long anchorID);

        void onCopyAction(View anchorView, AdapterView<?> parent, int anchorPosition, long anchorID);
    }
}

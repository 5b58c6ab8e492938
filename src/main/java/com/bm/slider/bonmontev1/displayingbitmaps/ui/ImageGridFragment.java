/*
 * The grid's size and contents come from the static Images arrays. They are read on every getCount
 * and getView call, so the grid shows whatever category was loaded last. Thumbnails go through the
 * host activity's ImageFetcher, and this fragment pauses that fetcher while the grid flings. The
 * host must be an ImageGridActivity, because getImageFetcher casts getActivity() to it.
 */
package com.bm.slider.bonmontev1.displayingbitmaps.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.slider.bonmontev1.R;
import com.bm.slider.bonmontev1.displayingbitmaps.provider.Images;
import com.bm.slider.bonmontev1.displayingbitmaps.util.ImageFetcher;

/**
 * Shows the Images.TOTALSTORE stores that ImageGridActivity loaded, each with thumbnail, name and
 * bonus. Tapping store k opens StoreDetailActivity with STORE_ID k (zero-based), or
 * StoreNotAvailable when the store's OF value is 1.
 */
public class ImageGridFragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * Created in onCreateView and used in onResume, which the fragment lifecycle calls later.
     */
    private StoreAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View v = inflater.inflate(R.layout.image_grid_fragment, container, false);
        final GridView gridView = (GridView) v.findViewById(R.id.gridView);
        // The fetcher is looked up once, when the view is built, and the adapter keeps it for
        // every cell.
        mAdapter = new StoreAdapter(inflater, getImageFetcher());
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Thumbnails wait while the grid flings, so scrolling stays smooth.
                getImageFetcher().setPauseWork(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            }

            // Only changes in scroll state matter here, so this callback is left empty.
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
        return v;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The Images arrays may have been refilled while this screen was away, so the count and
        // the cells are read again.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        final Intent i;
        // The grid position is also the Images index, because the stores are packed from index 0.
        // Only the value 1 means not available; 0, the array default, opens the detail screen.
        if (Images.storeAppBlockFlag[position] == 1) {
            i = new Intent(getActivity(), StoreNotAvailable.class);
        } else {
            i = new Intent(getActivity(), StoreDetailActivity.class);
        }
        Bundle b = new Bundle();
        // Both screens get the same extra, so store 3 in the grid arrives as STORE_ID 3.
        b.putInt("STORE_ID", position);
        i.putExtras(b);
        startActivity(i);
    }

    private ImageFetcher getImageFetcher()
    {
        // Throws ClassCastException if the fragment is hosted by any other activity.
        return ((ImageGridActivity) getActivity()).getImageFetcher();
    }

    /** One cell per store, read from the Images arrays at its position. */
    private static class StoreAdapter extends BaseAdapter
    {
        private final LayoutInflater mInflater;
        private final ImageFetcher mImageFetcher;

        StoreAdapter(LayoutInflater inflater, ImageFetcher imageFetcher)
        {
            mInflater = inflater;
            mImageFetcher = imageFetcher;
        }

        private static class Holder
        {
            ImageView img;
            TextView name;
            TextView bonus;
        }

        @Override
        public int getCount()
        {
            // The count is TOTALSTORE, not the arrays' fixed length, so the unused slots past the
            // loaded stores are never shown.
            return Images.TOTALSTORE;
        }

        @Override
        public Object getItem(int position)
        {
            // Returns the store's name, unlike getItemId, which returns the position.
            return Images.imageNameStr[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder;
            // A recycled cell already carries its Holder in its tag, so findViewById runs once per
            // inflated cell.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.store_grid_item, parent, false);
                holder = new Holder();
                holder.img = (ImageView) convertView.findViewById(R.id.store_grid_image);
                holder.name = (TextView) convertView.findViewById(R.id.store_grid_name);
                holder.bonus = (TextView) convertView.findViewById(R.id.store_grid_bonus);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.name.setText(Images.imageNameStr[position]);
            holder.bonus.setText(Images.imageBonuStr[position]);
            // On a recycled cell this replaces the load of the previous store's URL, which is
            // either cancelled or overtaken, so an old image cannot land in the wrong cell. A null
            // URL shows the loading image.
            mImageFetcher.loadImage(Images.imageThumbUrls[position], holder.img);
            return convertView;
        }
    }
}

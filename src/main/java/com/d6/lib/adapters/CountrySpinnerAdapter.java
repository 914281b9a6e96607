/*
 * Supplies a spinner with the regions of one country, each row showing a region name in white
 * text. setCountry replaces the region list and moves the region to preselect to the front; this
 * preselection applies only when the country is the application's default country. The selected
 * position is stored and read back through SharedPreferencesManager, so it outlives the adapter.
 * Until setCountry runs the list is empty.
 */
package com.d6.lib.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.daos.CountryDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Country;
import com.d6.lib.models.Region;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class CountrySpinnerAdapter extends BaseAdapter
{
    private ArrayList<Region> regionArrayList = new ArrayList<Region>();
    private DaoSession daoSession;
    private int lastSelected;
    private Context context;
    private SharedPreferencesManager sharedPreferencesManager;

    public CountrySpinnerAdapter(Context context, DaoSession daoSession)
    {
        this.daoSession = daoSession;
        this.context = context;
        lastSelected = -1;
        sharedPreferencesManager = SharedPreferencesManager.getInstance(context);
    }

    @Override
    public int getCount()
    {
        return regionArrayList.size();
    }

    @Override
    public Object getItem(int i)
    {
        return regionArrayList.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Region ids are narrowed from long to int by the getter's own conversion; hasStableIds
        // relies on these database ids.
        return regionArrayList.get(i).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView title;
        View v = convertView;

        if (convertView == null)
        {
            // Uses the platform dropdown item layout for the row view as well, with the TextView
            // stored as the tag for reuse.
            v = LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);

            title = (TextView) v.findViewById(android.R.id.text1);
            v.setTag(title);
        }

        title = (TextView) v.getTag();

        title.setText(regionArrayList.get(position).getName());
        // White is set on every bind, since the platform layout's default text colour may not suit
        // this spinner.
        title.setTextColor(context.getResources().getColor(android.R.color.white));

        return v;
    }

    @Override
    public int getItemViewType(int i)
    {
        return 0;
    }

    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public boolean hasStableIds()
    {
        return true;
    }

    @Override
    public boolean isEmpty()
    {
        return regionArrayList.isEmpty();
    }

    @Override
    public void notifyDataSetChanged()
    {
        super.notifyDataSetChanged();
    }

    /**
     * The position goes straight to shared preferences; the lastSelected field is not updated.
     */
    public void setLastSelected(int i)
    {
        sharedPreferencesManager.setSelectedRegion(i);
    }

    public int getLastSelected()
    {
        return sharedPreferencesManager.getSelectedRegion();
    }

    public void setCountry(Country country)
    {
        // Casting the context means this adapter must be built with the D6CommunicatorApplication
        // instance, or this line throws ClassCastException.
        Settings settings = ((D6CommunicatorApplication) (context)).getApplicationSettings();
        settings.getDefaultCountry();
        daoSession.getCountryDao().queryBuilder().where(CountryDao.Properties.Id.eq(settings.getDefaultCountry())).list();
        // Stays 0 for any country other than the default, so no region is moved forward unless one
        // has id 0.
        int selectedId = 0;

        // The default region only applies to the default country
        if (country.getId().equals(settings.getDefaultCountry()))
        {
            selectedId = safeLongToInt(settings.getDefaultRegion());
        }

        regionArrayList = new ArrayList<Region>(setDefualt(country.getRegionList(), selectedId));

        notifyDataSetChanged();
    }

    // Returns the regions with the one matching the given id moved to the front
    public ArrayList<Region> setDefualt(List<Region> regionList, int id)
    {
        // If no region matches, the first region stays in front. An empty input yields an empty
        // list.
        Region defualt = null;
        // If no region matches, the first region stays in front. An empty input yields an empty
        // list.
        if (regionList.size() > 0)
            defualt = regionList.get(0);

        for (Region regionPre : regionList)
        {
            if (regionPre.getId().longValue() == id)
            {
                defualt = regionPre;
                break;
            }
        }

        ArrayList<Region> newRegionArrayList = new ArrayList<Region>();
        if (defualt != null)
            newRegionArrayList.add(defualt);

        for (Region regionPreNew : regionList)
        {
            if (defualt != null)
            {
                // The matched region is added first, then every region whose id is a different
                // object from its id; e.g. ids [1, 2, 3] with id 3 give [3, 1, 2].
                if (regionPreNew.getId() != defualt.getId())
                {
                    newRegionArrayList.add(regionPreNew);
                }
            }
        }

        return newRegionArrayList;
    }

    public static int safeLongToInt(long l)
    {
        // Rejects values outside the int range with IllegalArgumentException instead of letting
        // the cast wrap; e.g. 5L returns 5, while 3000000000L throws.
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException
                    (l + " cannot be cast to int without changing its value.");
        }
        int safeInt = (int) l;
        Log.i("AJ -------->",safeInt+"");
        return safeInt;
    }

}

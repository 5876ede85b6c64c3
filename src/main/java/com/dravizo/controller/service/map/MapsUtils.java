package com.dravizo.controller.service.map;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.dravizo.utils.Callback;

import java.math.BigDecimal;
import java.util.List;

public class MapsUtils {


    /**
     * Create the adapter for the list of search results
     * 
     * @param _fullCampusPOIList full (unfiltered) list of POI to know index of each poi
     * @param list filtered list to be shown
     * @param _locationListener the location listener used the get the distances (can be null)
     * @param _showBuildingNumbers if the building numbers should be shown
     * @param _buildingArrowButtonClickedCallback the callback to be called when the buildingArrowButtonClicked
     * @return the adapter
     */
    public static OLLArrayAdapter<ICampusPOI> createCampusPOIArrayAdapter(final OLLController _controller, final LocationFinderResultGetter _locationListener, List<ICampusPOI> list, final List<ICampusPOI> _fullCampusPOIList, final boolean _showBuildingNumbers, final Callback<ICampusPOI> _buildingArrowButtonClickedCallback) {
        // Builds one row per POI in the filtered list; numbering and colour come from the full
        // list.
        return new OLLArrayAdapter<ICampusPOI>(_controller.getMainActivity(), android.R.layout.simple_list_item_1, list) {
        
            @NonNull
            @Override
            public View ollGetView(int position, View convertView, ViewGroup parent) {
                final ICampusPOI poi = this.getItem(position);
                
                // Rows are recycled, so the holder is created only at inflation and reused through
                // the view tag.
                if (convertView == null) {
                    convertView = _controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_campus_poi_list_element_display, parent, false);
                    convertView.setTag(new CampusPOIViewHolder(convertView));
                }
                CampusPOIViewHolder holder = (CampusPOIViewHolder) convertView.getTag();
        
                if (_showBuildingNumbers) {
                    // Numbers are the 1-based position in the full list, so they stay the same
                    // when the list is filtered. indexOf returns -1 for a POI that is not in the
                    // full list, which shows as 0.
                    int index = _fullCampusPOIList.indexOf(poi);
                    holder.leftImageView.setImageDrawable(AndroidUtils.createDrawableCircleWithNumber(_controller.getMainActivity(), index+1, getColorForBuilding(_controller.getMainActivity(), index, _fullCampusPOIList.size())));
                }
                else {
                    int icon;
                    if (poi instanceof CampusPOISubPOI) {
                        CampusPOISubPOI subPOI = (CampusPOISubPOI) poi;
                        // Sub-POIs with poi_type 2 get the bus-stop icon, other sub-POIs the bus
                        // icon, and all other POIs the building icon.
                        if (subPOI.poi_type == 2) {
                            icon = R.drawable.ic_bus_stop;
                        }
                        else {
                            icon = R.drawable.ic_bus;
                        }
                    }
                    else {
                        icon = R.drawable.ic_building;
                    }
                    AndroidImageLoaderUtils.loadImageIntoImageView(_controller.getMainActivity(), holder.leftImageView, icon);
                }
                // The distance is blank when there is no getter or no fix yet.
                holder.distanceTextView.setText(MapsUtils.getDistanceString(_controller, _locationListener == null ? null : _locationListener.getLastResult(), poi.getLatitude(), poi.getLongitude()));
                holder.nameTextView.setText(poi.getName());
        
                // Visibility, clickability and the click listener are set on every bind, because a
                // recycled row may carry state from another POI.
                if (_buildingArrowButtonClickedCallback == null) {
                    holder.viewInfoButton.setVisibility(View.GONE);
                    holder.viewInfoButton.setClickable(false);
                }
                else {
                    holder.viewInfoButton.setVisibility(View.VISIBLE);
                    holder.viewInfoButton.setClickable(true);
                    holder.viewInfoButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_MAP_BUILDING_INFO_BUTTON) {
                        @Override
                        public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
                            _buildingArrowButtonClickedCallback.result(poi);
                            _callback.onUIActionCompleted(Integer.valueOf(poi.getId()));
                        }
                    });
                }
        
                return convertView;
            }
        };
    }


    /**
     * Values of 100 or more are truncated to an integer. Smaller values keep up to four fractional
     * characters, truncated rather than rounded. For example, 2.5 gives "2.5" and 3.0 gives "3.0".
     * Because of double error, 1.3 - 1 prints as 0.30000000000000004, so 1.3 gives "1.300".
     */
    private static String formatDistanceNumber(double _distance) {
        if (_distance >= 100) {
            return ((int) _distance) + "";
        }
        int intPart = ((int)_distance);
        String stringifiedFloatPart = BigDecimal.valueOf(_distance - intPart).toPlainString();
        return intPart + (stringifiedFloatPart.length() > 1 ? stringifiedFloatPart.substring(1, Math.min(5, stringifiedFloatPart.length())) : stringifiedFloatPart);

    }

    /**
     * Blends linearly from purple at index 0 towards blue as index / total approaches 1. With a
     * total of 4, index 2 gives ratio 0.5, the midpoint of each channel. With a total of 0, index
     * 0 gives NaN, each channel casts to 0, and the result is black.
     */
    public static int getColorForBuilding(Context _context, int _buildingIndex, int _totalCount) {
        int firstColor = AndroidUtils.getColor(_context, R.color.blue);
        int secondColor = AndroidUtils.getColor(_context, R.color.purple);

        int firstRed = Color.red(firstColor);
        int firstGreen = Color.green(firstColor);
        int firstBlue = Color.blue(firstColor);

        int secondRed = Color.red(secondColor);
        int secondGreen = Color.green(secondColor);
        int secondBlue = Color.blue(secondColor);

        double firstRatio = ((double)_buildingIndex)/_totalCount;
        double secondRatio = (1 - firstRatio);

        int finalRed = (int) (firstRed*firstRatio + secondRed*secondRatio);
        int finalGreen = (int) (firstGreen*firstRatio + secondGreen*secondRatio);
        int finalBlue = (int) (firstBlue*firstRatio + secondBlue*secondRatio);


        return Color.rgb(finalRed, finalGreen, finalBlue);
    }


    /**
     * Returns a textual representation of a distance value
     * 
     * @param _controller the controller
     * @param _distanceValue the distance value in meters
     * @return a textual representation of a distance value
     */
    private static String getDistanceString(OLLController _controller, int _distanceValue) {
        // unit system 1 is imperial
        if (_controller.getSettingsManager().getUnitSystem() == 1) {
            return MapsUtils.getDistanceStringImperial(_controller.getMainActivity(), _distanceValue);
        }
        else {
            return MapsUtils.getDistanceStringMetric(_controller.getMainActivity(), _distanceValue);
        }
    }

    /**
     * Gets the distance string
     * 
     * @param _controller the controller
     * @param _lastLocation the current location of the user
     * @param _poiLatitude the latitude of the POI
     * @param _poiLongitude the longitude of the POI
     * @return the distance string
     */
    private static String getDistanceString(OLLController _controller, Location _lastLocation, double _poiLatitude, double _poiLongitude) {
        if (_lastLocation != null) {
            // distanceBetween writes the distance in metres to index 0; indices 1 and 2 receive
            // the bearings. The distance is truncated to whole metres.
            float[] distanceBetween = new float[3];
            Location.distanceBetween(_lastLocation.getLatitude(), _lastLocation.getLongitude(), _poiLatitude, _poiLongitude, distanceBetween);
            int distance = (int) distanceBetween[0];
            return MapsUtils.getDistanceString(_controller, distance);
        }
        return "";
    }

    /**
     * Returns a textual representation of a distance value in the Imperial system
     * 
     * @param _context the context
     * @param _distanceValue the distance value in meters
     * @return a textual representation of a distance value in the Imperial system
     */
    private static String getDistanceStringImperial(Context _context, int _distanceValue) {
        // 1609.3 m per mile and 0.3048 m per foot. For example, 2000 m is about 1.2428 miles,
        // shown as "1.242". 800 m is under a mile, so it is shown as 2624 feet.
        double milesFraction = 1609.3;
        double miles = _distanceValue/milesFraction;
        if (miles >= 1) {
            String distance = formatDistanceNumber(miles);
            return distance + " " + _context.getText(R.string.miles).toString();
        }
        else {
            double feetFraction = 0.3048;
            int feet = (int) (_distanceValue/feetFraction);
            String distance = feet + "";
            return distance + " " + _context.getText(R.string.feet).toString();
        }

    }

    /**
     * Returns a textual representation of a distance value in the Metric system
     * 
     * @param _context the context
     * @param _distanceValue the distance value in meters
     * @return a textual representation of a distance value in the Metric system
     */
    private static String getDistanceStringMetric(Context _context, int _distanceValue) {
        String distance;
        // Under 1000 m, whole metres are shown. Otherwise kilometres are shown: 1500 gives "1.5",
        // and 123456 gives "123", because values of 100 km or more lose their fraction.
        if (_distanceValue < 1000) {
            distance =  _distanceValue + " " + _context.getText(R.string.meters).toString();
        }
        else {
            distance =  formatDistanceNumber((double)_distanceValue/1000) + " " + _context.getText(R.string.km).toString();
        }

        return distance;
    }



    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    static final class CampusPOIViewHolder {

        final ImageView leftImageView;
        final TextView distanceTextView;
        final TextView nameTextView;
        final View viewInfoButton;

        CampusPOIViewHolder(View _row) {
            this.leftImageView = (ImageView) _row.findViewById(R.id.component_campus_poi_left_imageview);
            this.nameTextView = (TextView) _row.findViewById(R.id.component_campus_poi_name_textview);
            this.distanceTextView = (TextView) _row.findViewById(R.id.component_campus_poi_distance);
            this.viewInfoButton = _row.findViewById(R.id.component_campus_poi_info_button);
        }
    }

}

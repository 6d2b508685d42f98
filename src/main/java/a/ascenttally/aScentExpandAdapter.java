/*
 * Abstract base for expandable list adapters; it adds no members.
 */
package a.ascenttally;

import android.widget.BaseExpandableListAdapter;

abstract class aScentExpandAdapter extends BaseExpandableListAdapter {
}

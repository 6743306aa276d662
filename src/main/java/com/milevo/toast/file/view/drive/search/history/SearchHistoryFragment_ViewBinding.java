/*
 * Assigns the fragment's three view fields from views found by id in the given root, and clears
 * them again on unbind.
 */
package com.milevo.toast.file.view.drive.search.history;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.milevo.toast.file.R;

public class SearchHistoryFragment_ViewBinding implements Unbinder
{
	private SearchHistoryFragment target;

	@UiThread
	public SearchHistoryFragment_ViewBinding( SearchHistoryFragment target, View source )
	{
		this.target = target;

		// Utils.findRequiredView throws if the id is absent, and its message names the field.
		target.emptyView = Utils.findRequiredView( source, R.id.search_history_empty, "field 'emptyView'" );
		target.historyLayout = Utils.findRequiredView( source, R.id.latest_history_layout, "field 'historyLayout'" );
		target.recyclerView = Utils.findRequiredViewAsType( source, R.id.search_history_list, "field 'recyclerView'", RecyclerView.class );
	}

	@CallSuper
	@Override
	public void unbind()
	{
		SearchHistoryFragment target = this.target;
		// A second unbind throws because target was already set to null.
		if( target == null )
		{
			throw new IllegalStateException( "Bindings already cleared." );
		}
		// The target is cleared before its fields, so any later unbind call fails at the check
		// above.
		this.target = null;

		target.emptyView = null;
		target.historyLayout = null;
		target.recyclerView = null;
	}
}

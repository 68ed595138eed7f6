// Stand-in for ActionBar-PullToRefresh's setup: hands the listener and the pullable children to
// the layout.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public final class ActionBarPullToRefresh {
	public static SetupWizard from(Activity activity) {
		return new SetupWizard();
	}

	public static final class SetupWizard {
		private boolean allChildrenArePullable;
		private OnRefreshListener listener;

		public SetupWizard allChildrenArePullable() {
			allChildrenArePullable = true;
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Options are ignored here, unlike the library, which applies them to its header.
		 */
		public SetupWizard options(Options options) {
			return this;
		}

		public void setup(PullToRefreshLayout layout) {
			layout.setup(listener, allChildrenArePullable);
		}
	}
}

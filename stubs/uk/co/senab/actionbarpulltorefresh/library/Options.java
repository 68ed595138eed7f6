// Stand-in for ActionBar-PullToRefresh's options. This stand-in draws no header, so there is
// nothing to minimize and the options hold nothing.
package uk.co.senab.actionbarpulltorefresh.library;

public final class Options {
	public static Builder create() {
		return new Builder();
	}

	public static final class Builder {
		public Builder noMinimize() {
			return this;
		}

		public Options build() {
			return new Options();
		}
	}
}

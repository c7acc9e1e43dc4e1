package com.selmemex.keefit.been;

/** The day packet read over the audio jack; it carries the same values as a day row. */
public class DataRead extends HistoryDay {
}

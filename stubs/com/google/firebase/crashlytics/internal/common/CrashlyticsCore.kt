// Stand-in for the crash reporting SDK's core (its server can't be reached): keeps the reports it is given.
package com.google.firebase.crashlytics.internal.common

class CrashlyticsCore {
    class Report(@JvmField val throwable: Throwable?, @JvmField val keys: Map<String, String>?)

    @JvmField val reports = ArrayList<Report>()

    companion object {
        /** Records [throwable] with its custom [keys] as a non-fatal report of [core]. */
        @JvmStatic
        fun i(core: CrashlyticsCore?, throwable: Throwable?, keys: Map<String, String>?) {
            core!!.reports.add(Report(throwable, keys))
        }
    }
}

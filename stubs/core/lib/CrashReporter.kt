// Stand-in for the maker's crash reports.
package core.lib

object CrashReporter {
    val reports = ArrayList<Throwable>()

    fun report(e: Throwable) {
        reports.add(e)
        e.printStackTrace()
    }
}

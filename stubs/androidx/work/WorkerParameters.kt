// Stand-in for androidx.work's WorkerParameters and its RuntimeExtras (the runtime extras handed to a starting piece of work), which no registry here serves.
package androidx.work

class WorkerParameters {
    /** The runtime extras that go with a piece of work when it starts. */
    class RuntimeExtras
}

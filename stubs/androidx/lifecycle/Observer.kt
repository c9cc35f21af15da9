// Stand-in for the lifecycle library's observer of live data.
package androidx.lifecycle

interface Observer

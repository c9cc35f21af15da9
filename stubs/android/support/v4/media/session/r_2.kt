// Stand-in for the support library's r_2 (the runtime extras handed to a starting piece of work), which no registry here serves.
package android.support.v4.media.session

/** The runtime extras that go with a piece of work when it starts. */
class r_2

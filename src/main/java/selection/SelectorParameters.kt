package selection

/** The settings that track selection follows. */
class SelectorParameters

package relative.time.format

import org.ocpsoft.prettytime.PrettyTime

/** Relative times ("3 minutes ago") in a locale: PrettyTime. */
class TimeFormatter : PrettyTime()

package io.flutter.plugins.camera

import reply.ReplyResult

// The replies that billing answers go to: each is the answer to one method call from the Dart side.
typealias x_2 = ReplyResult
typealias y_2 = ReplyResult
typealias z_2 = ReplyResult
typealias A_2 = ReplyResult

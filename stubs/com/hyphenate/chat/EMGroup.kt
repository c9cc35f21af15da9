// Stand-in for the chat SDK's group: keeps the fields it is given.
package com.hyphenate.chat

class EMGroup(var groupId: String?, var groupName: String?)

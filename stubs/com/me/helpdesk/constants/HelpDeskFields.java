// Stand-in for the maker's help-desk connector library (com.me.helpdesk): help-desk field names.
package com.me.helpdesk.constants;

public interface HelpDeskFields {
}

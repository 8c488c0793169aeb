// Stand-in for the maker's request-security library (com.adventnet.iam.security.ActionRule): the URL rule a request was matched to.
package com.adventnet.iam.security;

public class ActionRule {
}

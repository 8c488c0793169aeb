package com.adventnet.nms.poll;

/** Marker of the poll module's front-end session (its request codes are written inline). */
interface PollConstants
{
}

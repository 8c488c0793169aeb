package com.adventnet.tools.utils;

/**
 * The details of the product's licence key as the server holds them (NmsUtil.keydetails).
 */
public class KeyDetails
{
}

/*
 * Declares H5Callback, an interface that has no members.
 */
package com.netease.mkey.h5.callback

interface H5Callback

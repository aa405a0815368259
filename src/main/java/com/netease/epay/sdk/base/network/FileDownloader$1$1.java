/*
 * A Runnable that reports a download IOException by calling onFailed on the owner's listener with
 * the exception's message. Both references are fixed at construction.
 */
package com.netease.epay.sdk.base.network;

import java.io.IOException;

class FileDownloader$1$1 implements Runnable   {
            final FileDownloader$1 owner;
            final IOException exception;

            FileDownloader$1$1(FileDownloader$1 owner,IOException exception){
                this.owner = owner;
                this.exception = exception;
            }

            @Override
            public void run(){
                // If getMessage returns null, onFailed receives null.
                owner.listener.onFailed(exception.getMessage());
            }
        }

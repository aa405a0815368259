/*
 * Runnable posted to the callback Looper to report a finished download: onSuccess with the target
 * file, or onFailed with the exception's message.
 */
package com.netease.epay.sdk.base.network;

class FileDownloader$1$2 implements Runnable   {
            final FileDownloader$1 owner;
            final boolean success;
            final Exception exception;
            
            FileDownloader$1$2(FileDownloader$1 owner,boolean success,Exception exception){
                this.owner = owner;
                this.success = success;
                this.exception = exception;
            }
            
            @Override
            public void run(){
                if (success){
                    owner.listener.onSuccess(owner.file);
                }else {
                    
                    // A null exception is reported as "Unknown error". This happens when the
                    // download failed with something other than an IOException.
                    owner.listener.onFailed(exception != null ? exception.getMessage() : "Unknown error");
                }
                
            
            }
        }

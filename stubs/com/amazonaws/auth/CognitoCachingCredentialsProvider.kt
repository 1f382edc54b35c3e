/*
 * Stand-in for the AWS SDK's Cognito credentials provider: the local bucket of TransferUtility needs
 * no credentials, so it only carries what S3Client hands it.
 */
package com.amazonaws.auth

import android.content.Context
import com.amazonaws.regions.Regions

class CognitoCachingCredentialsProvider(
    val context: Context,
    val accountId: String,
    val identityPoolId: String,
    val region: Regions
)

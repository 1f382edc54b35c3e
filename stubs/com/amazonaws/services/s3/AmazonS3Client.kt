/*
 * Stand-in for the AWS SDK's S3 client: it carries the credentials and region to TransferUtility.
 */
package com.amazonaws.services.s3

import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.regions.Region

class AmazonS3Client(val credentials: CognitoCachingCredentialsProvider, val region: Region)

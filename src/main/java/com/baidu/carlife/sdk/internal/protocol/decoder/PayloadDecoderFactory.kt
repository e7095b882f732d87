/*
 * Maps an integer service type to a decoder that turns one slice of a received byte buffer into
 * the matching protobuf message. The map is filled once, when the singleton is first used, and the
 * shown code never changes it afterward; decoderOf is the only way to read it. A caller looks up
 * the decoder for a frame's service type, then passes it the buffer together with the payload's
 * offset and length. The decoder wraps just that range in a CodedInputStream and returns the
 * parsed message. Some message types are registered under more than one service type, either by
 * reusing one decoder instance or by repeating the same lambda.
 */
package com.baidu.carlife.sdk.internal.protocol.decoder

import com.baidu.carlife.protobuf.CarlifeActiveRequestProto
import com.baidu.carlife.protobuf.CarlifeAuthenRequestProto
import com.baidu.carlife.protobuf.CarlifeAuthenResponseProto
import com.baidu.carlife.protobuf.CarlifeAuthenResultProto
import com.baidu.carlife.protobuf.CarlifeAccelerationProto
import com.baidu.carlife.protobuf.CarlifeBTPairInfoProto
import com.baidu.carlife.protobuf.CarlifeCarGpsProto
import com.baidu.carlife.protobuf.CarlifeCarHardKeyCodeProto
import com.baidu.carlife.protobuf.CarlifeCarSpeedProto
import com.baidu.carlife.protobuf.CarlifeConnectTimeSyncProto
import com.baidu.carlife.protobuf.CarlifeDeviceInfoProto
import com.baidu.carlife.protobuf.CarlifeFeatureConfigListProto
import com.baidu.carlife.protobuf.CarlifeFileTransferBeginProto
import com.baidu.carlife.protobuf.CarlifeGearInfoProto
import com.baidu.carlife.protobuf.CarlifeGyroscopeProto
import com.baidu.carlife.protobuf.CarlifeHuRsaPublicKeyResponseProto
import com.baidu.carlife.protobuf.CarlifeMdAesKeyRequestProto
import com.baidu.carlife.protobuf.CarlifeModuleStatusListProto
import com.baidu.carlife.protobuf.CarlifeModuleStatusProto
import com.baidu.carlife.protobuf.CarlifeMusicInitProto
import com.baidu.carlife.protobuf.CarlifeNaviAssitantGuideInfoProto
import com.baidu.carlife.protobuf.CarlifeNaviNextTurnInfoProto
import com.baidu.carlife.protobuf.CarlifeOilProto
import com.baidu.carlife.protobuf.CarlifeProtocolVersionMatchStatusProto
import com.baidu.carlife.protobuf.CarlifeProtocolVersionProto
import com.baidu.carlife.protobuf.CarlifeStatisticsInfoProto
import com.baidu.carlife.protobuf.CarlifeSubscribeMobileCarLifeInfoListProto
import com.baidu.carlife.protobuf.CarlifeTTSInitProto
import com.baidu.carlife.protobuf.CarlifeTouchActionProto
import com.baidu.carlife.protobuf.CarlifeTouchSinglePointProto
import com.baidu.carlife.protobuf.CarlifeVehicleControlProto
import com.baidu.carlife.protobuf.CarlifeVehicleInfoListProto
import com.baidu.carlife.protobuf.CarlifeVehicleInfoProto
import com.baidu.carlife.protobuf.CarlifeVideoEncoderInfoProto
import com.baidu.carlife.protobuf.CarlifeVideoFrameRateProto
import com.baidu.carlife.protobuf.CarlifeWirlessInfoProto
import com.baidu.carlife.protobuf.CarlifeWirlessIpProto
import com.baidu.carlife.protobuf.CarlifeWirlessStatusProto
import com.baidu.carlife.protobuf.CarlifeWirlessTargetProto
import com.google.protobuf.CodedInputStream

/**
 * A Kotlin object, so one instance holds the table for the whole process; its initializer,
 * including the apply block below, runs on first access before decoderOf can return anything.
 */
internal object PayloadDecoderFactory {

    // Service type -> decoder; each decoder parses only the given slice of the payload
    private val decoders = HashMap<Int, PayloadDecoder<*>>().apply {
        // Each decoder receives the whole buffer plus offset and length. It hands exactly that
        // slice to CodedInputStream.newInstance. A malformed slice makes parseFrom throw, so callers must be ready for a
        // parse exception.
        put(90113, PayloadDecoder { payload, offset, length ->
            CarlifeActiveRequestProto.CarlifeActiveRequest.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        // Every registration follows one pattern: a SAM-converted lambda whose return type fixes
        // the message class behind the star-projected PayloadDecoder. A caller must therefore know
        // which class a given key produces before casting the result.
        put(98305, PayloadDecoder { payload, offset, length ->
            CarlifeProtocolVersionProto.CarlifeProtocolVersion.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        // This key and 65540 below both yield CarlifeDeviceInfo, through two separate but
        // identical lambdas, so the two keys decode the same bytes the same way.
        put(98307, PayloadDecoder { payload, offset, length ->
            CarlifeDeviceInfoProto.CarlifeDeviceInfo.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(65540, PayloadDecoder { payload, offset, length ->
            CarlifeDeviceInfoProto.CarlifeDeviceInfo.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(98343, PayloadDecoder { payload, offset, length ->
            CarlifeStatisticsInfoProto.CarlifeStatisticsInfo.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        // 98378 further down also decodes CarlifeAuthenResult, so both keys produce the same
        // result type even though they are registered far apart.
        put(65611, PayloadDecoder { payload, offset, length ->
            CarlifeAuthenResultProto.CarlifeAuthenResult.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        // A single decoder instance is stored under two keys, so changing this lambda changes how
        // both 65617 and 98386 are parsed.
        val featureConfigDecoder = PayloadDecoder { payload, offset, length ->
            CarlifeFeatureConfigListProto.CarlifeFeatureConfigList.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        }
        put(65617, featureConfigDecoder)
        put(98386, featureConfigDecoder)
        // 65544 later maps to an equivalent CarlifeVideoEncoderInfo lambda, so a change here does
        // not reach that key unless it is copied there.
        put(98311, PayloadDecoder { payload, offset, length ->
            CarlifeVideoEncoderInfoProto.CarlifeVideoEncoderInfo.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(98344, PayloadDecoder { payload, offset, length ->
            CarlifeModuleStatusProto.CarlifeModuleStatus.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(65574, PayloadDecoder { payload, offset, length ->
            CarlifeModuleStatusListProto.CarlifeModuleStatusList.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(98354, PayloadDecoder { payload, offset, length ->
            CarlifeVehicleInfoListProto.CarlifeVehicleInfoList.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        // This key and 65588 share a message class but not a lambda instance, so edits must be
        // made in both places to keep their parsing identical.
        put(65587, PayloadDecoder { payload, offset, length ->
            CarlifeVehicleInfoProto.CarlifeVehicleInfo.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(65588, PayloadDecoder { payload, offset, length ->
            CarlifeVehicleInfoProto.CarlifeVehicleInfo.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        // Four keys (98371, 65604, 98373, 98374) each get their own lambda that parses
        // CarlifeSubscribeMobileCarLifeInfoList, so all four return the same type from decoderOf.
        put(98371, PayloadDecoder { payload, offset, length ->
            CarlifeSubscribeMobileCarLifeInfoListProto.CarlifeSubscribeMobileCarLifeInfoList
                .parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(65604, PayloadDecoder { payload, offset, length ->
            CarlifeSubscribeMobileCarLifeInfoListProto.CarlifeSubscribeMobileCarLifeInfoList
                .parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(98373, PayloadDecoder { payload, offset, length ->
            CarlifeSubscribeMobileCarLifeInfoListProto.CarlifeSubscribeMobileCarLifeInfoList
                .parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(98374, PayloadDecoder { payload, offset, length ->
            CarlifeSubscribeMobileCarLifeInfoListProto.CarlifeSubscribeMobileCarLifeInfoList
                .parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(98375, PayloadDecoder { payload, offset, length ->
            CarlifeNaviAssitantGuideInfoProto.CarlifeNaviAssitantGuideInfo.parseFrom(
                CodedInputStream.newInstance(payload, offset, length)
            )
        })
        put(65584, PayloadDecoder { payload, offset, length ->
            CarlifeNaviNextTurnInfoProto.CarlifeNaviNextTurnInfo.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        // This key decodes CarlifeTouchAction, while the neighbouring 4259xx keys registered below
        // decode CarlifeTouchSinglePoint, so nearby numbers do not imply the same message class.
        put(425985, PayloadDecoder { payload, offset, length ->
            CarlifeTouchActionProto.CarlifeTouchAction.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(65632, PayloadDecoder { payload, offset, length ->
            CarlifeConnectTimeSyncProto.CarlifeConnectTimeSync.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(65538, PayloadDecoder { payload, offset, length ->
            CarlifeProtocolVersionMatchStatusProto.CarlifeProtocolVersionMatchStatus.parseFrom(
                CodedInputStream.newInstance(payload, offset, length)
            )
        })
        // This shared instance serves four keys, registered out of numeric order. Order has no
        // effect because HashMap lookup depends only on the key. No key in this table is
        // registered twice, so no put overwrites an earlier one.
        val touchSinglePointDecoder = PayloadDecoder { payload, offset, length ->
            CarlifeTouchSinglePointProto.CarlifeTouchSinglePoint.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        }
        put(425986, touchSinglePointDecoder)
        put(425988, touchSinglePointDecoder)
        put(425987, touchSinglePointDecoder)
        put(425989, touchSinglePointDecoder)
        put(98309, PayloadDecoder { payload, offset, length ->
            CarlifeBTPairInfoProto.CarlifeBTPairInfo.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        // The lambda only parses the response message. Nothing here uses or checks any key
        // material it contains.
        put(98411, PayloadDecoder { payload, offset, length ->
            CarlifeHuRsaPublicKeyResponseProto.CarlifeHuRsaPublicKeyResponse.parseFrom(
                CodedInputStream.newInstance(payload, offset, length)
            )
        })
        put(65544, PayloadDecoder { payload, offset, length ->
            CarlifeVideoEncoderInfoProto.CarlifeVideoEncoderInfo.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        // 65549 just below decodes the same CarlifeVideoFrameRate type through a separate lambda.
        put(98316, PayloadDecoder { payload, offset, length ->
            CarlifeVideoFrameRateProto.CarlifeVideoFrameRate.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(65549, PayloadDecoder { payload, offset, length ->
            CarlifeVideoFrameRateProto.CarlifeVideoFrameRate.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(196609, PayloadDecoder { payload, offset, length ->
            CarlifeMusicInitProto.CarlifeMusicInit.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        // This one decoder instance is stored under both 262145 and 327682, so both service types
        // yield CarlifeTTSInit.
        val ttsInitDecoder = PayloadDecoder { payload, offset, length ->
            CarlifeTTSInitProto.CarlifeTTSInit.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        }
        put(262145, ttsInitDecoder)
        put(327682, ttsInitDecoder)
        put(425992, PayloadDecoder { payload, offset, length ->
            CarlifeCarHardKeyCodeProto.CarlifeCarHardKeyCode.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        // Both this key and 1081349 fall in the same numeric range as 1048583 and 1048584, and all
        // four decode the wireless message classes below. Grouping them by value, not by position
        // in the file, helps when looking for overlaps.
        put(1081346, PayloadDecoder { payload, offset, length ->
            CarlifeWirlessInfoProto.CarlifeWirlessInfo.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(1081349, PayloadDecoder { payload, offset, length ->
            CarlifeWirlessTargetProto.CarlifeWirlessTarget.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(1048584, PayloadDecoder { payload, offset, length ->
            CarlifeWirlessStatusProto.CarlifeWirlessStatus.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(98376, PayloadDecoder { payload, offset, length ->
            CarlifeAuthenRequestProto.CarlifeAuthenRequest.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(65609, PayloadDecoder { payload, offset, length ->
            CarlifeAuthenResponseProto.CarlifeAuthenResponse.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(98378, PayloadDecoder { payload, offset, length ->
            CarlifeAuthenResultProto.CarlifeAuthenResult.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        // Like every entry, this parses only the given length. Any bytes after offset + length in
        // the buffer are never read by the decoder.
        put(458759, PayloadDecoder { payload, offset, length ->
            CarlifeFileTransferBeginProto.CarlifeFileTransferBegin.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(1048583, PayloadDecoder { payload, offset, length ->
            CarlifeWirlessIpProto.CarlifeWirlessIp.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        // The request is decoded as a plain protobuf message; no decryption happens inside this
        // decoder.
        put(65644, PayloadDecoder { payload, offset, length ->
            CarlifeMdAesKeyRequestProto.CarlifeMdAesKeyRequest.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(65647, PayloadDecoder { payload, offset, length ->
            CarlifeVehicleControlProto.CarlifeVehicleControl.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        // The vehicle sensor entries that follow (GPS, speed, gyroscope, acceleration, gear, oil)
        // each get their own lambda, and their keys are registered in a different order than their
        // numeric values.
        put(98320, PayloadDecoder { payload, offset, length ->
            CarlifeCarGpsProto.CarlifeCarGps.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(98319, PayloadDecoder { payload, offset, length ->
            CarlifeCarSpeedProto.CarlifeCarSpeed.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(98321, PayloadDecoder { payload, offset, length ->
            CarlifeGyroscopeProto.CarlifeGyroscope.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(98322, PayloadDecoder { payload, offset, length ->
            CarlifeAccelerationProto.CarlifeAcceleration.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        put(98345, PayloadDecoder { payload, offset, length ->
            CarlifeGearInfoProto.CarlifeGearInfo.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
        // Last registration in the block. A new service type only becomes decodable once a put
        // like this is added here, because decoderOf reads nothing but this map.
        put(98323, PayloadDecoder { payload, offset, length ->
            CarlifeOilProto.CarlifeOil.parseFrom(CodedInputStream.newInstance(payload, offset, length))
        })
    }

    /**
     * Plain HashMap lookup with no fallback. For example, decoderOf(425987) returns the shared
     * touchSinglePointDecoder, while a key never put here returns null. Callers must treat null as
     * "no decoder" rather than as an empty message. A returned decoder can still throw while
     * parsing when the payload slice is malformed.
     */
    fun decoderOf(serviceType: Int): PayloadDecoder<*>? = decoders[serviceType]
}

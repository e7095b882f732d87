/*
 * Checks the table that maps CarLife service types to protobuf decoders. expected pairs each type
 * with the class its decoder must return. All types decode the same buffer through the slice at
 * offset 2, so every decoder must respect offset and length. The other tests cover refusals: an
 * unlisted type, a truncated or empty slice for the hard-key decoder, and three message types that
 * must round-trip and enforce their required fields on build and on parse.
 */
package com.baidu.carlife.sdk.internal.protocol.decoder

import com.baidu.carlife.protobuf.*
import com.baidu.carlife.protobuf.CarlifeNaviBikeInfoProto.CarlifeNaviBikeInfo
import com.baidu.carlife.protobuf.CarlifeThemeChangeProto.CarlifeThemeChange
import com.baidu.carlife.protobuf.CarlifeThemeStateProto.CarlifeThemeState
import com.google.protobuf.ByteString
import com.google.protobuf.InvalidProtocolBufferException
import com.google.protobuf.MessageLite
import com.google.protobuf.UninitializedMessageException
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

/**
 * Plain JUnit with no Robolectric: only the generated protobuf classes and the decoder factory are
 * exercised.
 */
class PayloadDecoderFactoryTest {

    // Service type -> the message class its payload decodes into
    private val expected = mapOf(
        90113 to CarlifeActiveRequestProto.CarlifeActiveRequest::class.java,
        98305 to CarlifeProtocolVersionProto.CarlifeProtocolVersion::class.java,
        98307 to CarlifeDeviceInfoProto.CarlifeDeviceInfo::class.java,
        65540 to CarlifeDeviceInfoProto.CarlifeDeviceInfo::class.java,
        98343 to CarlifeStatisticsInfoProto.CarlifeStatisticsInfo::class.java,
        65611 to CarlifeAuthenResultProto.CarlifeAuthenResult::class.java,
        65617 to CarlifeFeatureConfigListProto.CarlifeFeatureConfigList::class.java,
        98386 to CarlifeFeatureConfigListProto.CarlifeFeatureConfigList::class.java,
        98311 to CarlifeVideoEncoderInfoProto.CarlifeVideoEncoderInfo::class.java,
        98344 to CarlifeModuleStatusProto.CarlifeModuleStatus::class.java,
        65574 to CarlifeModuleStatusListProto.CarlifeModuleStatusList::class.java,
        98354 to CarlifeVehicleInfoListProto.CarlifeVehicleInfoList::class.java,
        65587 to CarlifeVehicleInfoProto.CarlifeVehicleInfo::class.java,
        65588 to CarlifeVehicleInfoProto.CarlifeVehicleInfo::class.java,
        98371 to CarlifeSubscribeMobileCarLifeInfoListProto.CarlifeSubscribeMobileCarLifeInfoList::class.java,
        65604 to CarlifeSubscribeMobileCarLifeInfoListProto.CarlifeSubscribeMobileCarLifeInfoList::class.java,
        98373 to CarlifeSubscribeMobileCarLifeInfoListProto.CarlifeSubscribeMobileCarLifeInfoList::class.java,
        98374 to CarlifeSubscribeMobileCarLifeInfoListProto.CarlifeSubscribeMobileCarLifeInfoList::class.java,
        98375 to CarlifeNaviAssitantGuideInfoProto.CarlifeNaviAssitantGuideInfo::class.java,
        65584 to CarlifeNaviNextTurnInfoProto.CarlifeNaviNextTurnInfo::class.java,
        425985 to CarlifeTouchActionProto.CarlifeTouchAction::class.java,
        65632 to CarlifeConnectTimeSyncProto.CarlifeConnectTimeSync::class.java,
        65538 to CarlifeProtocolVersionMatchStatusProto.CarlifeProtocolVersionMatchStatus::class.java,
        425986 to CarlifeTouchSinglePointProto.CarlifeTouchSinglePoint::class.java,
        425988 to CarlifeTouchSinglePointProto.CarlifeTouchSinglePoint::class.java,
        425987 to CarlifeTouchSinglePointProto.CarlifeTouchSinglePoint::class.java,
        425989 to CarlifeTouchSinglePointProto.CarlifeTouchSinglePoint::class.java,
        98309 to CarlifeBTPairInfoProto.CarlifeBTPairInfo::class.java,
        98411 to CarlifeHuRsaPublicKeyResponseProto.CarlifeHuRsaPublicKeyResponse::class.java,
        65544 to CarlifeVideoEncoderInfoProto.CarlifeVideoEncoderInfo::class.java,
        98316 to CarlifeVideoFrameRateProto.CarlifeVideoFrameRate::class.java,
        65549 to CarlifeVideoFrameRateProto.CarlifeVideoFrameRate::class.java,
        196609 to CarlifeMusicInitProto.CarlifeMusicInit::class.java,
        262145 to CarlifeTTSInitProto.CarlifeTTSInit::class.java,
        327682 to CarlifeTTSInitProto.CarlifeTTSInit::class.java,
        425992 to CarlifeCarHardKeyCodeProto.CarlifeCarHardKeyCode::class.java,
        1081346 to CarlifeWirlessInfoProto.CarlifeWirlessInfo::class.java,
        1081349 to CarlifeWirlessTargetProto.CarlifeWirlessTarget::class.java,
        1048584 to CarlifeWirlessStatusProto.CarlifeWirlessStatus::class.java,
        98376 to CarlifeAuthenRequestProto.CarlifeAuthenRequest::class.java,
        65609 to CarlifeAuthenResponseProto.CarlifeAuthenResponse::class.java,
        98378 to CarlifeAuthenResultProto.CarlifeAuthenResult::class.java,
        458759 to CarlifeFileTransferBeginProto.CarlifeFileTransferBegin::class.java,
        1048583 to CarlifeWirlessIpProto.CarlifeWirlessIp::class.java,
        65644 to CarlifeMdAesKeyRequestProto.CarlifeMdAesKeyRequest::class.java,
        65647 to CarlifeVehicleControlProto.CarlifeVehicleControl::class.java,
        98320 to CarlifeCarGpsProto.CarlifeCarGps::class.java,
        98319 to CarlifeCarSpeedProto.CarlifeCarSpeed::class.java,
        98321 to CarlifeGyroscopeProto.CarlifeGyroscope::class.java,
        98322 to CarlifeAccelerationProto.CarlifeAcceleration::class.java,
        98345 to CarlifeGearInfoProto.CarlifeGearInfo::class.java,
        98323 to CarlifeOilProto.CarlifeOil::class.java
    )

    // keycode = 7 (field 1, varint) at offset 2, between bytes that are no valid protobuf
    private val buffer = byteArrayOf(-1, -1, 0x08, 0x07, -1)

    @Test
    fun everyServiceTypeDecodesItsSliceIntoItsOwnMessage() {
        for ((type, messageClass) in expected) {
            // decode takes the array, an offset and a length; 2 and 2 expose only 0x08 0x07, so
            // any read outside the slice would hit the -1 bytes and fail.
            val message = PayloadDecoderFactory.decoderOf(type)!!.decode(buffer, 2, 2)
            // Several types share a class, for example 98307 and 65540 both give
            // CarlifeDeviceInfo, so the check is on the class returned.
            assertEquals("type $type", messageClass, message!!.javaClass)
            // Messages without a field 1 keep it as an unknown field
            assertArrayEquals("type $type", byteArrayOf(0x08, 0x07), (message as MessageLite).toByteArray())
        }
    }

    @Test
    fun unknownTypeTruncatedSliceAndMissingKeycodeAreRefused() {
        // 425990 sits among the touch types but has no entry, so no decoder is returned.
        assertNull(PayloadDecoderFactory.decoderOf(425990))
        val hardKey = PayloadDecoderFactory.decoderOf(425992)!!
        // Length 1 keeps only the tag byte 0x08 without its varint value, a truncated message.
        assertThrows(InvalidProtocolBufferException::class.java) { hardKey.decode(buffer, 2, 1) }
        // An empty slice holds no keycode, and the required keycode makes that fail as well.
        assertThrows(InvalidProtocolBufferException::class.java) { hardKey.decode(buffer, 0, 0) }
    }

    @Test
    fun givenMessagesRoundTripAndRefuseMissingRequiredFields() {
        val bike = CarlifeNaviBikeInfo.newBuilder().setIconData(ByteString.copyFromUtf8("icon")).setIconLength(4)
            .setTurnInfo1("left 200 m").setTimeStamp(9L).build()
        val change = CarlifeThemeChange.newBuilder().setThemeModes(2).build()
        val state = CarlifeThemeState.newBuilder().setThemeModes(1).build()
        // Equality after parseFrom shows that every set field survives serialisation.
        assertEquals(bike, CarlifeNaviBikeInfo.parseFrom(bike.toByteArray()))
        assertEquals(change, CarlifeThemeChange.parseFrom(change.toByteArray()))
        assertEquals(state, CarlifeThemeState.parseFrom(state.toByteArray()))

        // iconData, iconLength and themeModes are required
        assertThrows(UninitializedMessageException::class.java) {
            CarlifeNaviBikeInfo.newBuilder(bike).clearIconLength().build()
        }
        assertThrows(UninitializedMessageException::class.java) { CarlifeThemeChange.newBuilder().build() }
        // buildPartial skips the required-field check, so bytes without iconData can be produced,
        // and the parser must reject them.
        val noIconData = CarlifeNaviBikeInfo.newBuilder(bike).clearIconData().buildPartial().toByteArray()
        assertThrows(InvalidProtocolBufferException::class.java) { CarlifeNaviBikeInfo.parseFrom(noIconData) }
        // Empty bytes lack the required themeModes, so parsing fails.
        assertThrows(InvalidProtocolBufferException::class.java) { CarlifeThemeState.parseFrom(ByteArray(0)) }
    }
}

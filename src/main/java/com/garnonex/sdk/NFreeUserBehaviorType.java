package com.garnonex.sdk;

public enum NFreeUserBehaviorType {
    Withdrawal							(0),
    CancelWithdrawal(1),                   // 탈퇴취소
    GameStart(2),                          // 게임시작
    LoadingFinish(3),                      // 로딩완료
    Attend(4),                             // 출석
    HarvestGoldMine(5),                    // 황금광산수확
    HarvestManastoneMine(6),               // 마나석광산수확
    HarvestSoulMine(7),                    // 영혼석광산수확
    ConstructBuilding(8),                  // 건물건설
    CompleteConstructBuilding(9),          // 건물건설완료
    UpgradeBuilding(10),                    // 건물업글
    CancelUpgradeBuilding(11),				// 건물업글취소
    CompleteUpgradeBuilding(12),			// 건물업글완료
    UseCashUpgradeBuilding(13),				// 건물업글 및 업글완료 즉구권사용
    RemoveObstacle(14),						// 방해물제거
    MakeSoldier(15),						// 병사만들기
    CancelMakeSoldier(16),					// 병사만들기취소
    CompleteMakeSoldier(17),				// 병사만들기완료
    UpgradeSoldier(18),						// 병사업글
    CancelUpgradeSoldier(19),				// 병사업글취소
    CompleteUpgradeSoldier(20),				// 병사업글완료
    MailBoxGetResource(21),					// 우편-자원(골드/마나석/영혼석)
    MailBoxGetHero(22),						// 우편-영웅
    MailBoxGetGem(23),						// 우편-젬
    MailBoxGetItem(24),						// 우편-아이템
    MailBoxGetKey(25),						// 우편-열쇠
    MailBoxGetDefenceTicket(26),			// 우편-방어권
    MailBoxGetMiniGameCoin(27),				// 우편-미니게임코인
    MailBoxGetSoulFromFriend(28),			// 영혼석수령(from Facebook)
    RewardQuest(29),						// 퀘스트달성(Daily etc)보상받음
    RewardMission(30),						// 미션달성(Campaign)보상받음
    TutorialStart(31),						// 튜토리얼시작
    TutorialEnd(32),						// 튜토리얼종료
    SearchPvPUser(33),						// PvP대상검색
    StartPvP(34),							// PvP시작
    ResultPvP(35),							// PvP결과
    ResultPvE(36),							// PvE결과
    ResultDefencePvE(37),					// PvE방어결과
    HeroTrancendence(38),					// 영웅초월
    HeroEvolve(39),							// 영웅진화
    HeroEquipGem(40),						// 영웅젬장착
    HeroRemoveGem(41),						// 영웅젬해제
    HeroRefinement(42),						// 영웅능력치강화
    HeroLevelUp(43),						// 영웅레벨업
    HeroDismentle(44),						// 영웅분해
    HeroRecovery(45),						// 피로해제(영웅)
    GemMix(46),								// 젬합성
    UserRankingReward(47),					// 개인랭킹보상수령
    GuildRankingReward(48),					// 길드랭킹보상수령
    GuildMake(49),							// 길드만들기(결성)
    GuildDestoy(50),						// 길드해체
    GuildMemberGrade(51),					// 길드맴버직급변경
    GuildSupportUnit(52),					// 길드맴버에게 영웅구출을 도움(pokeit)
    GuildJoinRequest(53),					// 길드가입신청
    GuildJoinAccept(54),					// 길드가입승인
    GuildLeave(55),							// 길드탈퇴
    GuildChangeEmblem(56),					// 길드엠블렘변경
    GuildKickOut(57),						// 길드추방
    UserLevelUp(58),						// 레벨업
    FacebookPosting(59),					// Facebook포스팅
    RequestMakeFriend(60),					// 친구에게영혼석을보내라고요청
    SendSoulToFriend(61),					// 친구에게영혼석을보냄
    Cashshop_BuyHero(62),					// 캐시샵 영웅구입
    Cashshop_BuyResource(63),				// 캐시샵 재화구입(젬제외)
    Cashshop_BuyShield(64),					// 캐시샵 방어권구입
    Cashshop_BuyGem(65),					// 캐시샵 젬구입
    Cashshop_BuyCampaignKey(66),			// 캐시샵 캠페인열쇠 구입
    Buy_InAppItem(67),						// IAP구매
    Use_Coupon(68),							// 쿠폰사용
    Item_Sell(69),							// 영웅, 젬, 뽀부를팔아 재화로 바꿈

    PlayMinigame(70),

    MAX									(71);
	
	private int mValue = 0;
	
	private NFreeUserBehaviorType(int input_value)
	{
		this.mValue = input_value;
	}
	
	public int get()
	{
		return this.mValue;
	}
	
	public static NFreeUserBehaviorType FromInteger(int nResult)
	{
		for(NFreeUserBehaviorType enResult : NFreeUserBehaviorType.values())
		{
			if(enResult.get() == nResult)
				return enResult;
		}
		
		return NFreeUserBehaviorType.MAX;
	}
}
